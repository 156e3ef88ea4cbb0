/*
 * A subclass with no overrides, so splash paging behaves exactly like AdPagerAdapter.
 */
package com.elvavik.zksmart.adapter;

import android.view.View;

import java.util.List;

/**
 * 启动引导页: 与广告页相同, 每页一个视图
 */
public class SplashAdapter extends AdPagerAdapter {

	public SplashAdapter(List<View> views) {
		super(views);
	}
}

/*
 * Makes every scroll animation last mScrollDuration (2000 ms unless changed) and ignores the
 * duration each caller passes. initViewPagerScroll installs this object into a ViewPager by
 * writing its private mScroller field through reflection. If that field is missing or cannot be
 * set, the exception is printed and the pager keeps its own scroller.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 控制 ViewPager 翻页速度的 Scroller, 通过反射替换 ViewPager.mScroller
 */
public class ViewPagerScroller extends Scroller {

	/** 翻页动画的时长 (毫秒) */
	private int mScrollDuration = 2000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * @param duration 翻页动画的时长 (毫秒)
	 */
	public void setScrollDuration(int duration) {
		this.mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Both startScroll overloads replace the caller's duration, so ViewPager's own
		// distance-based timing never applies once this scroller is installed.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/**
	 * 把自己设为 viewPager 的 Scroller
	 */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// The field name must match ViewPager's private member exactly; a rename there makes
			// this lookup throw, which the catch below absorbs.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

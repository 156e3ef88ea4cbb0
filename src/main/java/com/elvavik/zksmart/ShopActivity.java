/*
 * Displays a static screen with a title bar whose close action finishes it. It registers with
 * Zksmart so that cancel() can close it, and it reports resume and pause to MobclickAgent.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

/**
 * 商城页（产品介绍）
 */
public class ShopActivity extends Activity {
	private Titlebar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_shop);
		titlebar = (Titlebar) findViewById(R.id.shop_title);
		titlebar.setTitle(getString(R.string.ShopActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

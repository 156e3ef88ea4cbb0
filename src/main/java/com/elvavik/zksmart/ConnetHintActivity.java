/*
 * Shows a hint screen with a title bar and one Next button. Next starts RouteProvingActivity and
 * leaves this screen on the back stack, and the title bar's close action finishes it.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

/**
 * 主人添加网关前的提示页，下一步进入 RouteProvingActivity 配置 WiFi
 */
public class ConnetHintActivity extends Activity implements View.OnClickListener {
	private Titlebar titlebar;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		// Registering with the application lets Zksmart.cancel() finish this screen together with
		// the other screens it tracks.
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_connet_hint);
		initView();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.connet_hint_title);
		titlebar.setTitle(getString(R.string.ConnetHintActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		next = (Button) findViewById(R.id.connet_hint_next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connet_hint_next:
			Intent intent = new Intent(ConnetHintActivity.this, RouteProvingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired, so the analytics session
		// covers exactly the time the screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

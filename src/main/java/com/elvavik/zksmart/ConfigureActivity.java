/*
 * Shows the settings screen as a titled list whose rows come from Configuras.getFirstConfig(),
 * displayed through a ConfiguraAdapter. On creation it registers itself with the Zksmart
 * application object. The title bar's close action finishes it.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.elvavik.zksmart.adapter.ConfiguraAdapter;
import com.elvavik.zksmart.entity.Configuras;
import com.elvavik.zksmart.entity.SettingConfigure;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ConfigureActivity extends Activity {
	private ConfiguraAdapter adapter;
	private ListView lv_config;
	private Titlebar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		// Hands this activity to the application object through addActivitys, which takes the
		// activity itself.
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_configure);
		initView();
	}
	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.wireless_title);
		titlebar.setTitle(getString(R.string.ConfigActivity_settings));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				ConfigureActivity.this.finish();
			}
		});
		// The rows are built for this context and fixed once the adapter is set, because nothing
		// here reloads them.
		List<SettingConfigure> list = new Configuras(this).getFirstConfig();
		adapter = new ConfiguraAdapter(this, list);
		lv_config = (ListView) findViewById(R.id.lv_config);
		lv_config.setAdapter(adapter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

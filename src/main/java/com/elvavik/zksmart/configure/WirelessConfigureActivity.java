/*
 * Shows the wireless accessory list from Configuras in the shared configure layout, with a title
 * bar whose close action finishes the activity. No row is expanded or marked chosen, and the list
 * has no choice mode set.
 */
package com.elvavik.zksmart.configure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.adapter.ConfiguraAdapter;
import com.elvavik.zksmart.entity.Configuras;
import com.elvavik.zksmart.entity.SettingConfigure;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;

import java.util.List;

public class WirelessConfigureActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private Titlebar titlebar;
	private ListView lv_config;
	private ConfiguraAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_configure);
		initView();
	}
	private void initView(){
		titlebar = (Titlebar)findViewById(R.id.wireless_title);
		titlebar.setTitle(getString(R.string.WirelessActivity_wireless_accessories));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				finish();
			}
		});
		
		Configuras configuras = new Configuras(WirelessConfigureActivity.this);
		// Unlike the language and query screens, no saved preference is read, so the list appears
		// exactly as Configuras returns it.
		List<SettingConfigure> list = configuras.getWirelessConfig();
		adapter = new ConfiguraAdapter(this, list);
		lv_config = (ListView)findViewById(R.id.lv_config);
		lv_config.setAdapter(adapter);
		lv_config.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
	}

}

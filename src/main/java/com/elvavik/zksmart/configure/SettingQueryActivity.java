/*
 * Shows the setting-query list from Configuras in the shared configure layout under its own title,
 * with one row expanded. The expanded row comes from the "language" index stored by the language
 * screen, and the title bar's close action finishes the activity. The list has single-choice mode
 * but no click listener, so it only displays.
 */
package com.elvavik.zksmart.configure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.adapter.ConfiguraAdapter;
import com.elvavik.zksmart.entity.Configuras;
import com.elvavik.zksmart.entity.SettingConfigure;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;

import java.util.List;

public class SettingQueryActivity extends Activity{
	
	private Titlebar titlebar;
	private ListView lv_setting;
	private ConfiguraAdapter adapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Same preferences file and key that LanguageConfigureActivity writes.
		preferences = getSharedPreferences("Language", MODE_PRIVATE);
		editor = preferences.edit();
		
		setContentView(R.layout.activity_configure);
		initView();
	}
	private void initView(){
		titlebar = (Titlebar)findViewById(R.id.wireless_title);
		titlebar.setTitle(getString(R.string.SettingQueryActivity_setting_inquiry));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				finish();
			}
		});
		
		Configuras configuras = new Configuras(SettingQueryActivity.this);
		List<SettingConfigure> list = configuras.getSettingQereyConfig();
		// The language index is used as a position in the query list, so it must be below that
		// list's size or get throws; with nothing saved row 0 is expanded.
		list.get(preferences.getInt("language", 0)).setExpand(true);
		
		adapter = new ConfiguraAdapter(this, list);
		lv_setting = (ListView)findViewById(R.id.lv_config);
		lv_setting.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_setting.setAdapter(adapter);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
		
	};

}

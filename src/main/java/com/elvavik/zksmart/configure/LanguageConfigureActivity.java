/*
 * Shows the list of selectable languages, opens with the row saved in the "Language" preferences
 * file expanded, and on a tap records the new choice. Each tap saves the tapped index under
 * "language", builds a gateway command carrying a matching two-digit code, then reloads a fresh
 * list from Configuras with only the tapped row expanded and refreshes the adapter. The
 * preferences file and editor are opened in onCreate before initView, which needs them to pick the
 * first expanded row.
 */
package com.elvavik.zksmart.configure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.adapter.ConfiguraAdapter;
import com.elvavik.zksmart.entity.Configuras;
import com.elvavik.zksmart.entity.GateWayData;
import com.elvavik.zksmart.entity.SettingConfigure;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;

import java.util.List;

public class LanguageConfigureActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private Titlebar titlebar;
	private ListView lv_config;
	private ConfiguraAdapter adapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// SettingQueryActivity reads this same "Language" file and key, so the index written here
		// also picks its expanded row.
		preferences = getSharedPreferences("Language", MODE_PRIVATE);
		editor = preferences.edit();
		
		setContentView(R.layout.activity_configure);
		initView();
	}
	private void initView(){
		titlebar = (Titlebar)findViewById(R.id.wireless_title);
		titlebar.setTitle(getString(R.string.LanguageConfigureActivity_select_language));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				finish();
			}
		});
		
		Configuras configuras = new Configuras(LanguageConfigureActivity.this);
		List<SettingConfigure> list = configuras.getLanguageConfig();
		// The saved index is the list position, with 0 when nothing has been saved yet; an index
		// at or past the list size makes get throw.
		list.get(preferences.getInt("language", 0)).setExpand(true);
		
		adapter = new ConfiguraAdapter(this, list);
		lv_config = (ListView)findViewById(R.id.lv_config);
		lv_config.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_config.setAdapter(adapter);
		lv_config.setOnItemClickListener(this);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
		
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The command is built here with a fixed address and function code; only its data field
		// depends on the tapped row.
		GateWayData data = new GateWayData();
		data.setGW_mac_address("60C5A8610252");
		data.setFuncationCode("013");
		
		// Each case stores the position as the index and a data code one higher as two digits, for
		// example position 2 stores 2 and "03". Positions past 6 change neither, yet the list
		// below still expands that row.
		switch (position) {
		case 0:
			editor.putInt("language", 0);
			data.setData("01");
			break;
		case 1:
			editor.putInt("language", 1);
			data.setData("02");
			break;
		case 2:
			editor.putInt("language", 2);
			data.setData("03");
			break;
		case 3:
			editor.putInt("language", 3);
			data.setData("04");
			break;
		case 4:
			editor.putInt("language", 4);
			data.setData("05");
			break;
		case 5:
			editor.putInt("language", 5);
			data.setData("06");
			break;
		case 6:
			editor.putInt("language", 6);
			data.setData("07");
			break;

		default:
			break;
		}
		// A newly loaded list starts with no row expanded, so after setExpand only the tapped row
		// is expanded and the previous choice is cleared.
		Configuras configuras = new Configuras(LanguageConfigureActivity.this);
		List<SettingConfigure> list = configuras.getLanguageConfig();
		list.get(position).setExpand(true);
		adapter.getList().clear();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		
		// commit writes the change synchronously, so the new index is on disk before the method
		// returns.
		editor.commit();
	}

}

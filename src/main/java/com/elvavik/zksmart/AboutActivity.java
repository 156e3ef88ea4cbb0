/*
 * Shows an about screen titled with the about label plus the app name, with the app's version name
 * below it; the title bar's close action finishes the activity.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elvavik.zksmart.utils.StringTool;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;

public class AboutActivity extends Activity{
	private Titlebar titlebar;
	private TextView versionname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart=(Zksmart)getApplication();
		// Registers with the application's activity list, as AboutGwActivity also does.
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_about_vcare);
		titlebar=(Titlebar)findViewById(R.id.about_title);
		titlebar.setTitle(getString(R.string.SettingActivity_about)+getString( R.string.app_name));
    	titlebar.setListener(new ClickListener() 
    	{
			@Override
			public void close() {
				finish();
			}
		});
    	versionname=(TextView)findViewById(R.id.versionname);
    	versionname.setText(getString(R.string.SettingActivity_versionname)+StringTool.getVersionName(this));
	}
}

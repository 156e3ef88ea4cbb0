/*
 * Shows the gateway hardware text, passed in by the caller as the hardware extra, under a gateway
 * about title; the title bar's close action finishes the activity.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;

public class AboutGwActivity extends Activity{
	private Titlebar titlebar; 
	private TextView versionname;
	private String hardware;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart=(Zksmart)getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_about_gw);
		// Each link is checked, so a missing intent, extras bundle or key leaves hardware null,
		// and the label then shows the literal text null after it.
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().getString("hardware")!=null)
		{
			hardware=getIntent().getExtras().getString("hardware");
		}
		titlebar=(Titlebar)findViewById(R.id.about_title);
		titlebar.setTitle(getString(R.string.Configuras_about_gateway));
    	titlebar.setListener(new ClickListener()
    	{
			@Override
			public void close() {
				finish();
			}
		});
    	versionname=(TextView)findViewById(R.id.versionname);
    	versionname.setText(getString(R.string.AboutGwActivity_about_gw)+hardware);
    	
	}
}

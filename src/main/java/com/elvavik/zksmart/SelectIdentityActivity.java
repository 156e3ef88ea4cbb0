/*
 * Screen where the user picks a role. The host button clears the application's isInv flag and
 * opens ConnetHintActivity, and the visitor button sets it and opens InvitedActivity. On creation
 * the activity registers itself with the application, and it reports resume and pause to the
 * analytics agent.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class SelectIdentityActivity extends Activity implements View.OnClickListener {
	private Button id_host,id_visitor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart=(Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_select_identity);
		initView();
	}
	
	private void initView() {
		// The host button's id is id_hose in the layout, and onClick switches on that same id.
		id_host=(Button) findViewById(R.id.id_hose);
		id_visitor=(Button) findViewById(R.id.id_visitor);
		id_host.setOnClickListener(this);
		id_visitor.setOnClickListener(this);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_identity, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_hose:
			Zksmart.zksmart.isInv=false;
			Intent intent=new Intent(SelectIdentityActivity.this,ConnetHintActivity.class);
			startActivity(intent);
			break;
		case R.id.id_visitor:
			Zksmart.zksmart.isInv=true;
			Intent intent2=new Intent(SelectIdentityActivity.this,InvitedActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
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

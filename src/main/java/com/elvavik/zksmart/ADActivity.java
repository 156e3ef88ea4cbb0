/*
 * Shows a two-page swipeable splash and, meanwhile, asks the server to log in with the device MAC
 * address. Replies come back through response(), which on success stores the returned SID both in
 * shared preferences and in the sid field. The button on the last page reads sid when tapped, so
 * the next screen depends on whether a successful login reply has already arrived.
 */
package com.elvavik.zksmart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.SplashAdapter;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.LoginRev;
import com.elvavik.zksmart.utils.MACTools;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ADActivity extends FragmentActivity implements HttpResponseListener{
	private Button btn;
	private String sid;
	/**
	 * Target for messages posted from response(): what 1 after a successful login when gwflag is
	 * stored, and what 0 with the server error as obj.
	 */
	Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			 
		}; 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		initView();
	}
	private void initView()
	{
			ConnetionTools con=ConnetionTools.instean(this);
			con.setListener(this);
			con.login(MACTools.getMacAddress(this),this);
			View firstView=new View(this);
			firstView .setBackgroundResource(R.drawable.app_splash_01);
			View secondView=new View(this);
			secondView.setBackgroundResource(R.drawable.app_splash_02);
			View v = getLayoutInflater().inflate(R.layout.splash_pager,null);
			btn=(Button)v.findViewById(R.id.btn_wel);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// sid is set only by a successful login reply; a tap before that reply, or
					// after a failed login, goes to identity selection.
					if(sid==null)
					{
						Intent intent=new Intent(ADActivity.this,SelectIdentityActivity.class);
						startActivity(intent);
						finish();
					}else if(sid!=null) {
						Intent intent=new Intent(ADActivity.this,ActivityDevices.class);
						startActivity(intent);
						finish();
					}
					// Stored on either path, since finish() does not stop this method from running
					// on.
					Zksmart.zksmart.editShare("isfirst", "1");
				}
			});
		   // The inflated page holding the button is last, so the user must swipe once before it
		   // can be tapped.
		   List<View>views=new ArrayList<View>();
		   views.add(firstView);
		   views.add(v);
		   SplashAdapter sa=new SplashAdapter(views);
		   ViewPager vp=(ViewPager)findViewById(R.id.s_pager);
		   vp.setAdapter(sa);
		   CirclePageIndicator cpi=(CirclePageIndicator)findViewById(R.id.s_indicator);
		   cpi.setViewPager(vp);
		   cpi.setCurrentItem(0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ad, menu);
		return true;
	}
	@Override
	public void response(int code, String body, int flag) {
		if(code==200)
		{
			Log.i("result", body);
			if(flag==2)
			{
				// Only flag 2 replies are parsed as LoginRev; other flags and non-200 codes are
				// ignored.
				Type type=new TypeToken<LoginRev>(){}.getType();
				LoginRev login=new Gson().fromJson(body, type);
				// On result 1 the SID is kept; any other result forwards getError() to the handler
				// as message what 0.
				if(login.getResult()==1)
				{
					Zksmart.zksmart.editShare("SID", login.getData().getSid());
					sid=login.getData().getSid();
					if(Zksmart.zksmart.getShareVlues("gwflag")!=null)
					{
						handler.sendEmptyMessage(1);
					}
				}else {
					Message msg=Message.obtain();
					msg.what=0;
					msg.obj=login.getError();
					handler.sendMessage(msg);
				}
			}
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

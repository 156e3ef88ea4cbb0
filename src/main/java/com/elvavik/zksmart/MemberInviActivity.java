/*
 * Shows the invitation code for one gateway and lets the user share it. On creation it reads the
 * gateway id from the intent, builds the views and share dialog, then requests the code with the
 * stored session id. The network reply in response() is parsed and handed to the handler, which
 * fills the text view and the share dialog or shows the server's error as a toast. The share
 * button only opens a dialog whose content was set by that reply.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.InviCodeRev;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.ShareDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class MemberInviActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {

	// 权限code
	private TextView invicode;
	private Button invi_btn;

	/**
	 * Stays null, and so does gwname, when the extras carry no "gwid"; the request is then sent
	 * with a null id.
	 */
	private String gwid;
	private String gwname;
	private ShareDialog dialog;
	private Titlebar titlebar;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String code = msg.obj.toString();
				invicode.setText(code);
				dialog.setContent(code);
				break;
			case 1:
				RemainTools.showToast(MemberInviActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart app = (Zksmart) getApplication();
		app.addActivitys(this);

		setContentView(R.layout.activity_member_invi);

		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getString("gwid") != null) {
					gwid = getIntent().getExtras().getString("gwid");
					gwname = getIntent().getExtras().getString("name");
				}
			}
		}
		initView();
		initData();
	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		// Created before the request is sent, so handler case 0 always finds a dialog to give the
		// code to.
		dialog = new ShareDialog(this, R.style.sharedialog);
		// 网络请求验证码
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		// The session id comes from the stored "SID" value; the reply arrives in response() with
		// tag 13.
		con.getInviCode(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	private void initView() {
		invicode = (TextView) findViewById(R.id.invicode);

		titlebar = (Titlebar) findViewById(R.id.member_invi_title);
		titlebar.setTitle(getString(R.string.MemberInviActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		// 分享邀请
		invi_btn = (Button) findViewById(R.id.invi_btn);
		invi_btn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.member_invi, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invi_btn:
			// The share dialog shows whatever code the reply set, or no code if none arrived yet.
			dialog.show();
			break;

		default:
			break;
		}

	}

	@Override
	public void response(int statuscode, String body, int tag) {
		Log.e("body", "" + body);
		// Replies with any status other than 200 are ignored, so the code field stays empty.
		if (statuscode == 200) {
			switch (tag) {
			// 获取验证码成功
			case 13:
				Type type = new TypeToken<InviCodeRev>() {
				}.getType();
				InviCodeRev invi = new Gson().fromJson(body, type);
				// A result of 1 means success and data holds the code; any other value sends the
				// error text to the toast.
				if (invi.getResult() == 1) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = invi.getData().getCode();
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = invi.getError();
					handler.sendMessage(msg);
				}
				break;
			// Tag 14 is accepted but needs no action.
			case 14:
				break;

			default:
				break;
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

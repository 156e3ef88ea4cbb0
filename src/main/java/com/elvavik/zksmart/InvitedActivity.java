/*
 * Joins a gateway with an invite code through a chain of server replies that all arrive in
 * response. The lookup reply (flag 29) yields an InvitedInfo and triggers addGWMember, the reply
 * with flag 30 triggers login, and the login reply (flag 2) saves the SID. Every outcome becomes a
 * handler message that stops the loading dialog and then either opens SetNameActivity or shows a
 * Toast.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.entity.InvitedInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.LoginRev;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.utils.MACTools;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 访客通过邀请码加入网关：getaddinfo 取网关信息，addtogw 加入，再登录取 SID，
 * 然后进入 SetNameActivity（iscustom）
 */
public class InvitedActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private Titlebar titlebar;
	private EditText et_code, et_name, et_tel;
	private Button commit;
	private LoadingDialog dialog;
	private ConnetionTools con;
	/**
	 * Set by the flag 29 reply and read again when message 1 opens SetNameActivity.
	 */
	private InvitedInfo inviInfo;
	private String code;

	/**
	 * Created on the main thread, so Toasts and startActivity run there whatever thread calls
	 * response: 1 is success, 2 a server or parse error, 3 a non-200 status.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加入成功
			case 1:
				dialog.stopLoading();
				Intent intent = new Intent(InvitedActivity.this, SetNameActivity.class);
				intent.putExtra("iscustom", "1");
				intent.putExtra("mac", inviInfo.getGwmac());
				startActivity(intent);
				// Finishing keeps the back button from returning to the code form.
				finish();
				break;
			// 服务器返回错误
			case 2:
				dialog.stopLoading();
				// Null or empty text (optString gives "" when "error" is absent) falls back to the
				// generic failure message.
				if (msg.obj != null && !"".equals(msg.obj.toString())) {
					Toast.makeText(InvitedActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(InvitedActivity.this, getString(R.string.InvitedActivity_failed), Toast.LENGTH_LONG).show();
				}
				break;
			// 网络错误
			case 3:
				dialog.stopLoading();
				Toast.makeText(InvitedActivity.this, getString(R.string.InvitedActivity_network_error), Toast.LENGTH_LONG).show();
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
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_invited);
		dialog = new LoadingDialog(this);
		initView();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.invited_title);
		titlebar.setTitle(getString(R.string.InvitedActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		et_code = (EditText) findViewById(R.id.et_invi_code);
		et_name = (EditText) findViewById(R.id.et_invi_name);
		et_tel = (EditText) findViewById(R.id.et_invi_tel);
		commit = (Button) findViewById(R.id.invi_commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invi_commit:
			code = et_code.getText().toString().trim();
			// An empty code is rejected before the dialog or any request starts.
			if ("".equals(code)) {
				Toast.makeText(this, getString(R.string.InvitedActivity_input_empty), Toast.LENGTH_LONG).show();
				break;
			}
			dialog.startLoading();
			con = ConnetionTools.instean(this);
			con.setListener(this);
			con.getAddInfo(code);
			break;

		default:
			break;
		}
	}

	@Override
	public void response(int httpcode, String body, int flag) {
		Log.i("result", "" + body);
		// Any non-200 status ends the chain with message 3, whatever step it came from.
		if (httpcode != 200) {
			handler.sendEmptyMessage(3);
			return;
		}
		try {
			if (flag == 29) {
				// 邀请码对应的网关信息 {"result":1,"data":{"no","gwmac","rootmac"}}
				JSONObject json = new JSONObject(body);
				if (json.getInt("result") == 1) {
					inviInfo = new Gson().fromJson(json.getJSONObject("data").toString(), InvitedInfo.class);
					con.setListener(this);
					// Sends the stored SID (null if none is saved), the code, this phone's MAC,
					// the tel and name as typed at this moment, and the invite number from the
					// lookup.
					con.addGWMember(Zksmart.zksmart.getShareVlues("SID"), this.code,
							MACTools.getMacAddress(this), et_tel.getText().toString().trim(),
							et_name.getText().toString().trim(), inviInfo.getNo());
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = json.optString("error");
					handler.sendMessage(msg);
				}
			} else if (flag == 30) {
				Type type = new TypeToken<Result>() {
				}.getType();
				Result result = new Gson().fromJson(body, type);
				// Result 1 means accepted, and login with the phone MAC follows; anything else is
				// reported with its error text.
				if (result.getResult() == 1) {
					// 加入后登录，取得 SID
					con.setListener(this);
					con.login(MACTools.getMacAddress(this), this);
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = result.getError();
					handler.sendMessage(msg);
				}
			} else if (flag == 2) {
				Type type = new TypeToken<LoginRev>() {
				}.getType();
				LoginRev login = new Gson().fromJson(body, type);
				if (login.getResult() == 1) {
					// The SID is stored before message 1 is posted, so it is already saved by the
					// time the next screen opens.
					Zksmart.zksmart.editShare("SID", login.getData().getSid());
					handler.sendEmptyMessage(1);
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = login.getError();
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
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

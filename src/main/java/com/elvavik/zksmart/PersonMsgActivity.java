/*
 * Lets the user edit a member name and phone number and push them to the server and to each
 * gateway. Loading starts with a "memberinfo" download. Its flag 19 reply fills the fields and
 * then requests the gateway list, whose flag 36 reply is kept in perInfo. Commit stores the info
 * locally, and a background thread then sends the phone number to each gateway through
 * SendDataRunnable, two seconds apart. Once the last gateway is reached, handler message 3 sends
 * the update. Its flag 35 reply uploads the member info as JSON, and the flag 15 reply shows
 * success. The field flag, shared by that thread and the handler, decides when message 3 acts.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.UserInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.GwListInfo;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.rev.SynchroRev;
import com.elvavik.zksmart.utils.CmdDataTools;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonMsgActivity extends Activity implements HttpResponseListener,View.OnClickListener {

	private Titlebar titlebar;
	private LoadingDialog dialog;
	private EditText username, userphone;
	private Button commit;
	private SharedPreferences preferences;
	private DBManager dbManager;
	/**
	 * perInfo stays null until a flag 36 reply with result 1 arrives. The commit thread treats
	 * null as not ready and an empty list as no gateways.
	 */
	private List<GwListInfo.GwListData> perInfo = null;
	/**
	 * flag becomes true once the last gateway (or none) has been reached, or after a timeout or
	 * failure message. Message 3 only sends the update while it is true, and a true value also
	 * ends the send loop at its next check.
	 */
	private boolean flag = false;
	private int i;
	private ConfigData configData;
	private SendDataRunnable run;
	/**
	 * The handler is also passed to SendDataRunnable, so its messages land here. Every message
	 * first points the shared ConnetionTools at this activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ConnetionTools con = ConnetionTools.instean(PersonMsgActivity.this);
			con.setListener(PersonMsgActivity.this);
			switch (msg.what) {
			case 0:
				init((UserInfo) msg.obj);
				break;
			case 3:
				if (flag) {
					dialog.stopLoading();
					con.upDataUserInfo(Zksmart.zksmart.getShareVlues("SID"), username.getText().toString(), userphone
							.getText().toString());
					finish();
				}
				// flag is reset after every message 3, so a later one does nothing until the loop
				// marks the end again.
				flag = false;
				break;
			case 4:
				dialog.stopLoading();
				// Setting flag stops the gateway loop before its next send.
				flag=true;
				Toast.makeText(PersonMsgActivity.this,
						getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
				break;
			case 5:
				dialog.stopLoading();
				flag=true;
				Toast.makeText(PersonMsgActivity.this,
						getString(R.string.ConfigActivity_Execute_failed), Toast.LENGTH_LONG).show();
				break;
			case 10:
				dialog.stopLoading();
				Toast.makeText(PersonMsgActivity.this,
						getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
				break;
			case 11:
				dialog.stopLoading();
				break;
			case 15:
				dialog.stopLoading();
				Toast.makeText(PersonMsgActivity.this,
						getString(R.string.ConfigActivity_Execute_failed), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart)getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_person_msg);
		dbManager = new DBManager(this);
		dialog = new LoadingDialog(this);
		dialog.startLoading();
		configData = new ConfigData();
		configData.setCmddata(new CmdData());
		// Every gateway command sent from this screen uses function code "028"; only the number,
		// root MAC and data change per gateway.
		configData.getCmddata().setFuncationCode("028");
		run = new SendDataRunnable(this, handler, dialog);
		initView();
		initData();
	}

	private void initData() {
		dbManager.getUserInfos();
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.download("0", Zksmart.zksmart.getShareVlues("SID"), "memberinfo");
	}

	private void init(UserInfo info) {
		username.setText(info.getUserName());
		userphone.setText(info.getPhoneNum());
	}

	private void initView() {

		titlebar = (Titlebar) findViewById(R.id.person_title);
		titlebar.setTitle(this.getString(R.string.PersonMsgActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();

			}
		});
		username = (EditText) findViewById(R.id.username);
		userphone = (EditText) findViewById(R.id.userphone);
		commit = (Button) findViewById(R.id.commit_userinfo);
		commit.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.person_msg, menu);
		return true;
	}

	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			// Here flag is the method parameter, which hides the field of the same name.
			if (flag == 19) {
				Type type = new TypeToken<SynchroRev>() {
				}.getType();
				SynchroRev rev = new Gson().fromJson(body, type);
				if (rev.getResult() == 1) {
					if (rev.getData() != null && rev.getData().getData() != null && !"".equals(rev.getData().getData())) {
						Type t1 = new TypeToken<UserInfo>() {
						}.getType();
						// This drops the first and last characters, so "[{...}]" becomes the
						// single object "{...}" before it is parsed.
						String jsonData = rev.getData().getData().substring(1, rev.getData().getData().length() - 1);
						UserInfo u = new Gson().fromJson(jsonData, t1);
						if (u != null) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = u;
							handler.sendMessage(msg);
						}
					}
					// The gateway list is requested whether or not member data came back, as long
					// as the result was 1.
					ConnetionTools.instean(this).gwlistcmdinfo(Zksmart.zksmart.getShareVlues("SID"));
				}else{
					Message msg = Message.obtain();
					msg.what = 15;
					handler.sendMessage(msg);
				}
			} else if (flag == 36) {
				Type type = new TypeToken<GwListInfo>() {
				}.getType();
				GwListInfo rev = new Gson().fromJson(body, type);
				if (rev.getResult() == 1) {
					perInfo = new ArrayList<GwListInfo.GwListData>();
					for (GwListInfo.GwListData g : rev.getData()) {
						perInfo.add(g);
					}
					dialog.stopLoading();
				}else{
					handler.sendEmptyMessage(15);
				}
			}
			else if(flag==35){
				Type type = new TypeToken<Result>() {
				}.getType();
				Result update = new Gson().fromJson(body, type);
				if(update.getResult()==1){
					// After the server accepts the update, the same values plus the phone MAC are
					// uploaded as a one-element JSON array under "memberinfo".
					List<UserInfo> list = new ArrayList<UserInfo>();
					UserInfo info1 = new UserInfo(username.getText().toString(),
							userphone.getText().toString(), Zksmart.zksmart.getPhoneMac());
					list.add(info1);
					Gson gson = new Gson();
					String jsonDate = gson.toJson(list);
					ConnetionTools con = ConnetionTools.instean(this);
					con.setListener(this);
					con.config("0", Zksmart.zksmart.getShareVlues("SID"), "memberinfo", jsonDate);
				}else{
					Message msg = Message.obtain();
					msg.what = 15;
					handler.sendMessage(msg);
				}
			}
			else if(flag==15){
				handler.sendEmptyMessage(10);
			}
		} else {
			// Any non-200 reply just closes the loading dialog; message 11 closes it again with no
			// toast.
			dialog.stopLoading();
			handler.sendEmptyMessage(11);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_userinfo:
          flag=false;
			// Both fields must hold non-blank text, yet the name and number are saved untrimmed.
			if (!"".equals(username.getText().toString().trim()) && !"".equals(userphone.getText().toString().trim())) {
				dialog.startLoading();
				UserInfo info = new UserInfo();
				info.setUserName(username.getText().toString());
				CmdDataTools ca = new CmdDataTools(this);
				info.setPhoneMac(ca.getPhoneMac());
				info.setPhoneNum(userphone.getText().toString());
				dbManager.insertUserInfo(info);
				// The loop sleeps, so it runs off the main thread, and the handler brings its
				// results back.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// the gateway list has not come (or failed): nothing can be sent yet
						if (perInfo == null) {
							handler.sendEmptyMessage(15);
							return;
						}
						// with no gateway to notify, go straight to member/setinfo
						if (perInfo.isEmpty()) {
							flag = true;
							handler.sendEmptyMessage(3);
						}
						// send the phone number to each gateway, two seconds apart
						for (i = 0; i < perInfo.size() && !flag; ++i) {
							// The shared "gwMac" preference is overwritten with each gateway's MAC
							// before its send starts.
							Zksmart.zksmart.editShare("gwMac", perInfo.get(i).getGwmac());
							configData.getCmddata().setCommondno(perInfo.get(i).getNo());
							run.setRootMac(perInfo.get(i).getRootphonemac());
							configData.getCmddata().setCommondno(perInfo.get(i).getNo());
							configData.getCmddata().setData(userphone.getText().toString().trim());
							run.setConfigData(configData);
							if (i == perInfo.size() - 1) {
								flag = true;
							} else {
								flag = false;
							}
							try {
								new Thread(run).start();
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}).start();
			} else {
				Toast.makeText(this, this.getString(R.string.InvitedActivity_input_empty), Toast.LENGTH_LONG).show();
			}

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

/*
 * Lists the family members of one gateway. It loads them from the server when the network is up
 * and from the local database otherwise. onCreate takes gwid from the intent and builds the views,
 * and onResume reloads the list through initData each time the screen returns. Each member load
 * ends in handler message 0, which stops the loading dialog and refreshes the MemberAdapter over
 * the shared data list. The adapter also receives the handler, a ConfigData with function code
 * "028" and a SendDataRunnable, and the handler shows toasts for messages 3 and 5.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.MemberAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GWMember;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.GWMemberList;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.utils.NetworkCheck;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.TitlebarInvi;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * 家人关怀界面
 * 
 **/
public class FamailyMemberActivity extends Activity implements
		HttpResponseListener {
	private List<GWMember> data;
	private ListView memberList;
	private MemberAdapter adapter;
	private String gwid;
	private LoadingDialog dialog;
	private ConfigData configData;
	private TitlebarInvi titlebar;
	private DBManager dbManager;
	private SendDataRunnable run;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_famaily_member);
		dialog = new LoadingDialog(this);
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("gwid") != null) {
			gwid = getIntent().getExtras().getString("gwid");
		}
		initView();
	}

	private void initData() {
		// Cleared before either path, so a reload on resume does not keep entries from the last
		// load.
		data.clear();
		if (new NetworkCheck(this).checkNet(this)) {
			ConnetionTools con = ConnetionTools.instean(this);
			con.setListener(this);
			con.getGWMember(Zksmart.zksmart.getShareVlues("SID"),
					gwid);
		} else {
			showCachedMembers();
			handler.sendEmptyMessage(0);
		}
	}

	// Fills the list the adapter shows with the members stored locally, on the UI thread.
	private void showCachedMembers() {
		// Whether called on the UI thread or another thread, this change runs before the message 0
		// that callers send next, since both go to the main looper in that order.
		runOnUiThread(new Runnable() { public void run() {
			data.clear();
			data.addAll(dbManager.getGWMembers());
		}});
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		configData = new ConfigData();
		configData.setCmddata(new CmdData());
		configData.getCmddata().setFuncationCode("028");
		// The SendDataRunnable shares this activity's handler and loading dialog, and the adapter
		// receives it too.
		run = new SendDataRunnable(this, handler, dialog);
		titlebar = (TitlebarInvi) findViewById(R.id.famaily_member_title);
		titlebar.setTitle(getString(R.string.FamailyMemberActivity_famaily_member));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		titlebar.setGwid(gwid);
		data = new ArrayList<GWMember>();
		dbManager = new DBManager(this);
		memberList = (ListView) findViewById(R.id.member_list);
		adapter = new MemberAdapter(this, data, R.layout.member_list, gwid,
				handler, this, configData, run);
		memberList.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.famaily_member, menu);
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Stops the dialog that onResume starts.
				dialog.stopLoading();
				adapter.notifyDataSetChanged();
				break;
			case 3:
				RemainTools
						.showToast(
								FamailyMemberActivity.this,
								getString(R.string.FamailyMemberActivity_delete_success),
								Toast.LENGTH_SHORT);
				break;
			// Sent when a flag 11 reply has a result other than 1.
			case 5:
				RemainTools.showToast(FamailyMemberActivity.this,
						getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_SHORT);
			default:
				break;
			}
		}
	};

	@Override
	public void response(int httpcode, String body, int flag) {
		if (httpcode == 200) {
			if (flag == 10) {
				Type type = new TypeToken<GWMemberList>() {
				}.getType();
				final GWMemberList rev = new Gson().fromJson(body, type);
				// On result 1 each member is saved and appended on the UI thread, followed by
				// message 0; data was cleared in initData, so the list holds this reply only.
				if (rev.getResult() == 1) {
					// the list is the adapter's: change it on the UI thread
					runOnUiThread(new Runnable() { public void run() {
					for (GWMember gw : rev.getData()) {
						dbManager.insertGWMember(gw);
						data.add(gw);
					}
					handler.sendEmptyMessage(0);
					}});
				} else {
					showCachedMembers();
					handler.sendEmptyMessage(0);
				}
			} else if (flag == 11) {
				// Flag 11 only reports failure; a result of 1 sends nothing.
				Type type = new TypeToken<Result>() {
				}.getType();
				Result result = new Gson().fromJson(body, type);
				if (result.getResult() != 1) {
					Message msg = Message.obtain();
					msg.what = 5;
					handler.sendMessage(msg);
				}
			}
		}else{
			// Any non-200 status falls back to the stored members.
			showCachedMembers();
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs before startLoading, but its message 0 is handled only after onResume
		// returns, so the dialog starts before it is stopped.
		initData();
		dialog.startLoading();
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

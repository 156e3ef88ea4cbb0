/*
 * Runs the gateway list screen, built from the cached gateway list and notices and kept up to
 * date. Server replies come back through response(), keyed by a flag, and changes reach the UI
 * through one Handler whose numbered messages redraw the list, the notice bar, the prompt and the
 * update dialog. data, mData and mlist run in parallel for the gateway rows. data is the working
 * list, mData backs the adapter, and mlist holds each row's host flag and MAC for the swipe-delete
 * menu. Timers started in initView rotate the banner and reload the data, recount alarms and retry
 * push registration until onDestroy cancels them.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.AdPagerAdapter;
import com.elvavik.zksmart.adapter.DeviceAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.GWList;
import com.elvavik.zksmart.entity.Notice;
import com.elvavik.zksmart.entity.UpdateInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.GWListRev;
import com.elvavik.zksmart.rev.HaoServiceWeatherRev;
import com.elvavik.zksmart.rev.LoginRev;
import com.elvavik.zksmart.rev.NoticeRev;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.service.NumChangeListener;
import com.elvavik.zksmart.service.PushThread;
import com.elvavik.zksmart.service.ServiceConnect;
import com.elvavik.zksmart.swipemenulistview.SwipeMenu;
import com.elvavik.zksmart.swipemenulistview.SwipeMenuCreator;
import com.elvavik.zksmart.swipemenulistview.SwipeMenuItem;
import com.elvavik.zksmart.swipemenulistview.SwipeMenuListView;
import com.elvavik.zksmart.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.elvavik.zksmart.utils.JsonValidator;
import com.elvavik.zksmart.utils.MACTools;
import com.elvavik.zksmart.utils.NetworkCheck;
import com.elvavik.zksmart.utils.StringTool;
import com.elvavik.zksmart.utils.UpdateService;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.ViewPagerScroller;
import com.elvavik.zksmart.view.ZTextView;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDevices extends Activity implements OnTouchListener,
		HttpResponseListener, NumChangeListener {

	private TextView dev_txt, msg_txt, set_txt, date, rtemp, humidity, wind,
			temp, hint, weather, local, prompt;
	private ImageView dev_img, msg_img, set_img;
	private LinearLayout device, msg, setting;
	UpdateInfo info;
	private SwipeMenuListView mListView;
	private SharedPreferences preferences;
	private Editor editor;
	ConnetionTools con;
	private ZTextView notice;
	private List<GWList> data;
	private Zksmart zksmart;
	LoadingDialog dialog;
	private DeviceAdapter adapter;
	private HaoServiceWeatherRev weatherRev;
	private JsonValidator jsonValidator;
	private DBManager dbManager;
	/**
	 * Set once a weather reply with result code "200" arrives and cleared when the weather request
	 * fails, so location updates start at most one weather request until a failure resets it.
	 */
	private boolean get = false;
	/**
	 * Notices from the last good notice reply, or from the database when the server reports an
	 * error; noticeData reads at most the first three.
	 */
	private List<Notice> list = new ArrayList<>();
	/**
	 * Starts past the end of the two banner pages, so the first adTask run resets it to 0 rather
	 * than moving on from a real page.
	 */
	private int adNum = 4;
	private NetWorkChangeBroadcastReceiver myNetWorkChange = new NetWorkChangeBroadcastReceiver();// обнаружение сети
	private ReceiveBroadCast rcv;
	private List<View> list_ad;
	private CirclePageIndicator dIndicator;
	private ViewPager vp_ad;
	private AdPagerAdapter pager_adapter;
	private Timer timer, miPushTimer;
	/**
	 * Runs on the Timer thread every 10 s: moves to the next banner page and reloads data. With
	 * two pages, adNum goes 4→0, then 0→1, 1→2→0, so the banner shows pages 0, 1, 0, 1 and so on.
	 */
	private TimerTask adTask = new TimerTask() {
		public void run() {
			if (adNum < list_ad.size()) {
				adNum++;
			}
			if (adNum >= list_ad.size()) {
				adNum = 0;
			}
			handler.sendEmptyMessage(12);
			// Checked on each tick: online, it starts fresh gateway and notice requests; offline,
			// it empties the list so no stale gateways stay on screen.
			final NetworkCheck network = new NetworkCheck(
					ActivityDevices.this);
			// the lists are the adapter's: change them on the UI thread
			runOnUiThread(new Runnable() { public void run() {
			if (network.checkNet(ActivityDevices.this)) {
				initData();
			} else {
				data.clear();
				mData.clear();
				mData.addAll(data);
				handler.sendEmptyMessage(1);
			}
			}});
		}
	};
	/**
	 * Posts message 4 every 3 s, which recounts each gateway's stored warnings and redraws the
	 * list.
	 */
	TimerTask task_num = new TimerTask() {

		@Override
		public void run() {
			handler.sendEmptyMessage(4);
		}
	
	};
	/**
	 * Re-registers the device's MAC as push alias and allows pushes all day (00:00–23:59) on each
	 * run until the stored result code is "success". After that the runs do nothing, but the timer
	 * keeps firing.
	 */
	private TimerTask MiPushTask = new TimerTask() {
		public void run() {
			if (Zksmart.zksmart.getShareVlues("MiPushResultCode") == null
					|| !Zksmart.zksmart.getShareVlues("MiPushResultCode")
							.equals("success")) {
				
				MiPushClient.setAlias(getApplicationContext(),
						MACTools.getMacAddress(getApplicationContext()), null);

				MiPushClient.setAcceptTime(getApplicationContext(), 0, 0, 23,
						59, null);

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with the application object so it can be tracked there.
		zksmart = (Zksmart) ActivityDevices.this.getApplication();
		zksmart.addActivitys(ActivityDevices.this);
		setContentView(R.layout.activity_devices);
		NetworkCheck network = new NetworkCheck(
				ActivityDevices.this);
		if (network.checkNet(ActivityDevices.this)) {
		// Logs in again only when started in AP mode with a network, so a fresh SID reaches
		// response() flag 2 before later requests use it.
		if (getIntent() != null && getIntent().getBooleanExtra("isApMode", false)) {
			ConnetionTools con = ConnetionTools
					.instean(ActivityDevices.this);
			con.setListener(ActivityDevices.this);
			con.login(MACTools.getMacAddress(ActivityDevices.this), ActivityDevices.this);
		}}
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This receiver and rcv below stay registered for the activity's lifetime; onDestroy
		// unregisters both, and leaving one out would leak it.
		registerReceiver(myNetWorkChange, mIntentFilter);
		info = new UpdateInfo();
		dbManager = new DBManager(this);
		dialog = new LoadingDialog(ActivityDevices.this);
		// The loading dialog stays up until a list reply or a failure sends message 1 or 4, or the
		// list reply is rejected.
		dialog.startLoading();
		initView();
		rcv = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		filter.addAction("new_message");
		registerReceiver(rcv, filter);
		ServiceConnect.getServiceConnect().init(this);
		// init must come before start; both act on the shared ServiceConnect instance.
		ServiceConnect.getServiceConnect().start();

	}

	/**
	 * Called from every onResume. It asks the server for update info only when a phone MAC is
	 * saved and the "upDate" flag is unset or " ". It then sets the flag to "1", so later resumes
	 * skip the check until onBackPressed clears it.
	 */
	private void initRequest() {
		SharedPreferences sp = getSharedPreferences("gw_mac", Context.MODE_PRIVATE);
		if (sp.contains("phoneMac")) {
			ConnetionTools con = ConnetionTools
					.instean(ActivityDevices.this);
			con.setListener(ActivityDevices.this);
			if (" ".equals(Zksmart.zksmart.getShareVlues("upDate")) || Zksmart.zksmart.getShareVlues("upDate") == null) {
				con.update("android", Zksmart.zksmart.getPhoneMac());
				Zksmart.zksmart.editShare("upDate", "1");
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Must be set before the timers start below, because adTask's first run, scheduled for
		// now, calls initData, which uses con.
		con = ConnetionTools.instean(ActivityDevices.this);
		jsonValidator = new JsonValidator();
		preferences = this.getSharedPreferences("GWid", Context.MODE_PRIVATE);
		editor = preferences.edit();
		vp_ad = (ViewPager) findViewById(R.id.vp_ad_devs);
		dIndicator = (CirclePageIndicator) findViewById(R.id.d_indicators);
		list_ad = new ArrayList<>();
		list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));
		list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));

		// Only two banner pages exist; adTask wraps adNum using list_ad.size(), so adding pages
		// here needs no other change.
		list_ad.get(0).setBackgroundResource(R.drawable.ad_01);
		list_ad.get(1).setBackgroundResource(R.drawable.ad_02);
		timer = new Timer();
		miPushTimer = new Timer();
		prompt = (TextView) findViewById(R.id.prompt);
		device = (LinearLayout) findViewById(R.id.adddevices);
		msg = (LinearLayout) findViewById(R.id.msgs);
		setting = (LinearLayout) findViewById(R.id.setting_navs);
		dev_txt = (TextView) findViewById(R.id.device_txts);
		msg_txt = (TextView) findViewById(R.id.msg_txts);
		set_txt = (TextView) findViewById(R.id.setting_nav_txts);
		dev_img = (ImageView) findViewById(R.id.device_imgs);
		msg_img = (ImageView) findViewById(R.id.msg_imgs);
		set_img = (ImageView) findViewById(R.id.setting_nav_imgs);
		pager_adapter = new AdPagerAdapter(list_ad);
		vp_ad.setAdapter(pager_adapter);
		ViewPagerScroller scroller = new ViewPagerScroller(ActivityDevices.this);
		// Slows page changes to 1200 ms so the timed banner switches glide rather than jump.
		scroller.setScrollDuration(1200);
		scroller.initViewPagerScroll(vp_ad);
		dIndicator.setViewPager(vp_ad);
		device.setOnTouchListener(ActivityDevices.this);
		msg.setOnTouchListener(ActivityDevices.this);
		setting.setOnTouchListener(ActivityDevices.this);
		mListView = (SwipeMenuListView) findViewById(R.id.pullrefresh);
		mListView.setVerticalScrollBarEnabled(false);

		initViewSwi();

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					NetworkCheck network = new NetworkCheck(
							ActivityDevices.this);
					// Offline taps do nothing. Online, the gateway id is saved both in the "GWid"
					// preferences and in the app-wide shares so the detail screen and later
					// screens can read it.
					if (network.checkNet(ActivityDevices.this)) {
						GWList g = (GWList) parent.getAdapter().getItem(
								position);
						Intent intent = new Intent(ActivityDevices.this,
								HomeDeviceStatuActivity.class);
						Bundle b = new Bundle();
						editor.putString("gwid", String.valueOf(g.getId()));
						editor.commit();
						b.putString("gwid", String.valueOf(g.getId()));
						b.putString("name", g.getDevicename());
						b.putString("effective", g.getEffectivedata());
						Zksmart.zksmart.editShare("gwid",
								String.valueOf(g.getId()));
						Zksmart.zksmart.editShare("gwMac", g.getGwmac());
						Zksmart.zksmart.editShare("isHost", g.getIsHost());
						intent.putExtras(b);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any failure while reading the tapped item only redraws the list, so a tap on
					// a row that has just changed is ignored.
					adapter.notifyDataSetChanged();
				}

			}
		});
		// Creates data and mData before the timers are scheduled, since the first adTask run
		// clears data straight away.
		businessMethod();
		notice = (ZTextView) findViewById(R.id.notices);
		notice.setText("");
		notice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDevices.this,
						NoticeDetailListActivity.class);
				startActivity(intent);
			}
		});
		// All three schedules start at the current time, so each task's first run happens right
		// after initView.
		timer.schedule(adTask, Calendar.getInstance().getTime(), 10000);
		// The push retry timer is only started when registration has not yet succeeded.
		if (Zksmart.zksmart.getShareVlues("MiPushResultCode") == null
				|| !Zksmart.zksmart.getShareVlues("MiPushResultCode").equals(
						"success")) {
			miPushTimer.schedule(MiPushTask, Calendar.getInstance().getTime(), 60000);
		}
		timer.schedule(task_num, Calendar.getInstance().getTime(), 3000);
	}

	/**
	 * Sends the list and notice requests with the stored SID; their replies arrive in response()
	 * as flags 5 and 3. It clears data first, so rows removed on the server do not linger.
	 */
	private void initData() {
		data.clear();
		con.setListener(ActivityDevices.this);
		con.listDevice(Zksmart.zksmart.getShareVlues("SID"));
		con.notice(Zksmart.zksmart.getShareVlues("SID"), "0", "0");

	}

	/**
	 * One map per gateway in data, in the same order, holding "isHost" and "gwmac"; the swipe menu
	 * looks rows up here by position.
	 */
	ArrayList<HashMap<String, String>> mlist;
	private HashMap<String, String> mHashMap;
	List<GWList> mData;

	/**
	 * The adapter is bound to mData, not data; rows appear only after data is copied into mData
	 * and notifyDataSetChanged runs through message 1 or 4.
	 */
	private void businessMethod() {

		mlist = new ArrayList<HashMap<String, String>>();
		mData = new ArrayList<GWList>();
		data = new ArrayList<GWList>();
		adapter = new DeviceAdapter(this, mData, R.layout.device_list);
		mListView.setAdapter(adapter);
	}

	/**
	 * Each row gets one red delete item 90 dp wide, so menu index 0 always means delete.
	 */
	public void initViewSwi() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {

				switch (index) {

				case 0:

					// Only gateways whose isHost is "1" can be deleted. For the others a toast
					// explains why, and no request is sent.
					if ("1".equals(mlist.get(position).get("isHost"))) {
						View view = getLayoutInflater().inflate(
								R.layout.dialog_hint, null);
						TextView t = (TextView) view
								.findViewById(R.id.dialog_hint);
						t.setText(getString(R.string.ActivityDevices_del_Gw));
						new AlertDialog.Builder(ActivityDevices.this)
								.setCancelable(false)
								.setView(view)
								.setPositiveButton(
										getString(R.string.HomesDetailActivity_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface mdialog,
													int which) {
												con.setListener(ActivityDevices.this);
												if (mData.size() > 0) {

													// The server request and the local removal happen
													// together. Removing the same position from mData
													// and mlist keeps the two lists aligned for later
													// swipes.
													con.delHostDevice(
															mlist.get(position).get("gwmac"),
															Zksmart.zksmart
																	.getShareVlues("SID"));
													mData.remove(position);
													mlist.remove(position);
													handler.sendEmptyMessage(1);

												}
											}
										})
								.setNegativeButton(
										getString(R.string.HomesDetailActivity_cancel),
										null).create().show();
					} else {
						Toast.makeText(
								ActivityDevices.this,
								getString(R.string.ActivityDevices_isHost),
								Toast.LENGTH_LONG).show();
					}

					break;
				default:
					break;
				}
				// Returning false leaves the swipe menu to close itself after the click.
				return false;
			}
		});

	}

	/**
	 * The three bottom tabs act as buttons. ACTION_DOWN highlights the tab, and ACTION_UP restores
	 * its colours and icon and opens its screen. Returning true consumes every event, so no other
	 * click handler fires.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView taget_txt = null;
		LinearLayout taget_layout = null;
		switch (v.getId()) {
		case R.id.adddevices:
			taget_txt = dev_txt;
			taget_layout = device;
			break;
		case R.id.msgs:
			taget_txt = msg_txt;
			taget_layout = msg;
			break;

		case R.id.setting_navs:
			taget_layout = setting;
			taget_txt = set_txt;
			break;
		default:
			break;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			taget_layout.setBackgroundColor(getResources().getColor(
					R.color.orangebg));
			taget_txt.setTextColor(getResources().getColor(R.color.white));
			switch (v.getId()) {
			case R.id.adddevices:
				dev_img.setImageResource(R.drawable.device_a);
				break;
			case R.id.msgs:
				msg_img.setImageResource(R.drawable.msg_a);
				break;

			case R.id.setting_navs:
				set_img.setImageResource(R.drawable.setting_nav_a);
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			taget_layout.setBackgroundColor(getResources().getColor(
					R.color.smallgray));
			taget_txt
					.setTextColor(getResources().getColor(R.color.black));
			switch (v.getId()) {
			case R.id.adddevices:
				dev_img.setImageResource(R.drawable.device);
				Intent intent = new Intent(this, SelectIdentityActivity.class);
				startActivity(intent);
				break;
			case R.id.msgs:
				msg_img.setImageResource(R.drawable.msg);
				Intent intent2 = new Intent(this, MsgActivity.class);
				startActivity(intent2);
				break;

			case R.id.setting_navs:
				set_img.setImageResource(R.drawable.setting_nav);
				Intent intent3 = new Intent(this, SettingActivity.class);
				startActivity(intent3);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Returns true as soon as any known network reports CONNECTED, and false when the service or
	 * its list is missing.
	 */
	public boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shows the first notice titles in the notice bar
	 */
	private void noticeData() {
		// Joins at most the first three titles, each followed by four spaces. Titles "A" and "B"
		// give "A    B    ". An empty list gives "", which falls back to the latest stored notice.
		StringBuffer buffer = new StringBuffer();
		if (list.size() >= 3) {
			buffer.append(list.get(0).getTitle());
			buffer.append("    ");
			buffer.append(list.get(1).getTitle());
			buffer.append("    ");
			buffer.append(list.get(2).getTitle());
			buffer.append("    ");
		} else {
			for (Notice n : list) {

				buffer.append(n.getTitle());
				buffer.append("    ");
			}
		}
		notice.setText(buffer);
		System.out.println("buffer===   " + buffer.toString());
		if ("".equals(notice.getText().toString())) {
			setNotice();

		}
	}

	/**
	 * Only a 200 reply is parsed. Any other code clears the stored gateway table and the visible
	 * list and shows the network error prompt. After each 200 reply, message 2 hides that prompt.
	 */
	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
		if (flag == 5) {
			GWListRev gw;
			Type type = new TypeToken<GWListRev>() {
			}.getType();
			if (body != null) {
				JSONObject json;
				try {
					json = new JSONObject(body);
					String data = json.getString("data");

					// The "data" field must hold an object, or exactly "[]" for no gateways.
					// Anything else resends the list request while online.
					if (data != null && (data.contains("{") || data.equals("[]"))) {
						gw = new Gson().fromJson(body, type);

						if (gw.getResult() == 1) {
							// the lists are the adapter's: change them on the UI thread
							runOnUiThread(new Runnable() { public void run() {
							// Rebuilds the stored gateway table, data and mlist from the reply in
							// one pass, then copies data into mData. Message 4 then recounts
							// alarms and redraws the rows.
							dbManager.clearTable("gw_device_list");
							ActivityDevices.this.data.clear();
							mlist.clear();
							for (GWList g : gw.getData()) {
								dbManager.insertGWDevice(g);

								ActivityDevices.this.data.add(g);

							}
							for(int i = 0;i<ActivityDevices.this.data.size();i++){
								mHashMap = new HashMap<String, String>();
								
								mHashMap.put("isHost",ActivityDevices.this.data.get(i).getIsHost());
								mHashMap.put("gwmac",ActivityDevices.this.data.get(i).getGwmac());
								mlist.add(mHashMap);
							}
							
							mData.clear();
							mData.addAll(ActivityDevices.this.data);
							handler.sendEmptyMessage(4);
							}});
						} else {
							dialog.stopLoading();
						}
					} else {
						NetworkCheck network = new NetworkCheck(
								this);
						if (network.checkNet(ActivityDevices.this)) {
							ConnetionTools con = ConnetionTools
									.instean(ActivityDevices.this);
							con.setListener(ActivityDevices.this);
							con.listDevice(Zksmart.zksmart
									.getShareVlues("SID"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.stopLoading();
				}
			}
		} else if (flag == 37) {
			// Shows success at once. Failure is reported after 3.5 s through message 7.
			Type type = new TypeToken<Result>() {
			}.getType();
			Result res = new Gson().fromJson(body, type);
			if (res.getResult() == 1) {
				handler.sendEmptyMessage(8);
			} else {
				handler.sendEmptyMessageDelayed(7, 3500);
			}

		} else if (flag == 3) {
			NoticeRev noticeRev;
			Type type = new TypeToken<NoticeRev>() {
			}.getType();
			try {
				JSONObject json;

				json = new JSONObject(body);
				String data = json.getString("data");

				// The notice reply is only used when "data" holds an object; otherwise the notice
				// request is resent while online.
				if (data != null && data.contains("{")) {

					noticeRev = new Gson().fromJson(body, type);

					if (noticeRev.getResult() == 1) {
						// Good notices replace the list and are each inserted into the database.
						// On a server error, the list is reloaded from the database and message 6
						// redraws from it.
						list = noticeRev.getData().getData();
						for (Notice n : list) {
							dbManager.insertNotice(n);
						}
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = noticeRev.getData();
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = noticeRev.getError();
						handler.sendMessage(msg);
						list = dbManager.getNotices();
						handler.sendEmptyMessage(6);
					}
				} else {
					NetworkCheck network = new NetworkCheck(
							this);
					if (network.checkNet(ActivityDevices.this)) {
						ConnetionTools con = ConnetionTools
								.instean(ActivityDevices.this);
						con.setListener(ActivityDevices.this);
						con.notice(Zksmart.zksmart.getShareVlues("SID"), "0",
								"0");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (flag == 27) {
			try {
				JSONObject jobj = new JSONObject(body);
				info.setResult(jobj.getInt("result"));
				if (info.getResult() == 1) {
					JSONObject json = new JSONObject(jobj.getString("data"));
					info.setUrl(json.getString("url"));
					info.setPublish(json.getString("publish"));

					info.setVersion(json.getString("version"));
					// Only a whole-number version is compared with the installed version code. For
					// "12" against code 11, 11 < 12 sends message 3 and the update dialog opens.
					// "1.2", an equal or higher installed code, a non-1 result or a parse error
					// send message 13.
					if (!info.getVersion().contains(".")) {
						int newVersionCode = Integer.parseInt(info
								.getVersion());
						if (StringTool.getVersionCode(ActivityDevices.this) < newVersionCode) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(13);
						}
					} else {
						handler.sendEmptyMessage(13);
					}

				} else {
					handler.sendEmptyMessage(13);
				}

			} catch (JSONException e) {
				handler.sendEmptyMessage(13);
				e.printStackTrace();
			}
		} else if (flag == 2) {
			Type type = new TypeToken<LoginRev>() {
			}.getType();
			LoginRev lo = new Gson().fromJson(body, type);
			if (lo.getResult() == 1) {
				// The SID saved here is the one initData and the delete request send.
				Zksmart.zksmart.editShare("SID", lo.getData().getSid());
			}
		}  else {
			handler.sendEmptyMessage(13);
		}
		handler.sendEmptyMessage(2);
		}else {
			// the lists are the adapter's: change them on the UI thread
			runOnUiThread(new Runnable() { public void run() {
			dbManager.clearTable("gw_device_list");
			ActivityDevices.this.data.clear();
			mData.clear();
			mData.addAll(ActivityDevices.this.data);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(9);
			}});
		}
	}

	@Override
	public void onBackPressed() {
		// Exit needs confirmation. On OK it finishes the activity, clears the "upDate" flag so the
		// next start checks for updates again, and calls the application's cancel().
		View v = getLayoutInflater().inflate(R.layout.dialog_hint, null);
		TextView t = (TextView) v.findViewById(R.id.dialog_hint);
		t.setText(getString(R.string.NoticeActivity_exit));
		new AlertDialog.Builder(ActivityDevices.this)
				.setCancelable(false)
				.setView(v)
				.setPositiveButton(
						getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActivityDevices.super.onBackPressed();
								zksmart.editShare("upDate", null);
								
								zksmart.cancel();

							}
						})
				.setNegativeButton(
						getString(R.string.HomesDetailActivity_cancel), null)
				.create().show();

	}
	

	/**
	 * Every UI change from the timers, server replies and receivers passes through here, on the
	 * thread that created the activity. Messages 5, 10 and 11 are never sent from this class
	 * itself; this handler is given to UpdateService in case 3.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				noticeData();
				break;
			case 1:
				dialog.stopLoading();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				prompt.setVisibility(View.GONE);
				break;

			case 3:
				// Creates the download folder before the dialog, so the download started from it
				// has somewhere to write.
				File file = new File("sdcard/ZkSmart/file/");
				if (!file.exists()) {
					file.mkdirs();
				}
				View v = getLayoutInflater().inflate(R.layout.dialog_update,
						null);
				TextView tv_publish = (TextView) v
						.findViewById(R.id.tv_publish);
				TextView tv_ver = (TextView) v.findViewById(R.id.tv_version);
				tv_publish.setText(info.getPublish());
				tv_ver.setText(info.getVersion());

				new AlertDialog.Builder(ActivityDevices.this)
						.setCancelable(false)
						.setView(v)
						.setPositiveButton(
								getString(R.string.HomesDetailActivity_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface xdialog, int which) {
										// Recreates the loading dialog only if it is null, then
										// reuses it to show download progress; case 11 adds
										// msg.obj to its hint.
										if (dialog == null) {
											dialog = new LoadingDialog(
													ActivityDevices.this);
										}
										dialog.setHint(getString(R.string.SettingActivity_loading));
										dialog.show();
										UpdateService updateService = new UpdateService(
												handler,
												1);
										updateService
												.downloadUpdate("http://" + URLUtil.FILE_HOST + "/"
														+ info.getUrl());

									}
								})
						.setNegativeButton(
								getString(R.string.HomesDetailActivity_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create().show();

				break;
			case 4:
				setNum();
				dialog.stopLoading();
				adapter.notifyDataSetChanged();
				break;
			case 5:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(ActivityDevices.this,
						getString(R.string.SettingActivity_download_fail),
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				noticeData();

				adapter.notifyDataSetChanged();
				break;
			case 7:
				Toast.makeText(ActivityDevices.this,
						getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_LONG).show();
				break;
			case 8:
				Toast.makeText(ActivityDevices.this,
						getString(
								R.string.ConfigActivity_Execute_successfully),
								Toast.LENGTH_LONG).show();
				break;
			case 9:
				prompt.setVisibility(View.VISIBLE);
				prompt.setText(getString(R.string.MainActivity_netword_exception));
				break;
			case 10:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				dialog.setHint(getString(R.string.SettingActivity_updating));
				File apk = new File("sdcard/ZkSmart/file/com.elvavik.zksmart.apk");
				// The downloaded package is opened for install only if it passes
				// SettingActivity.hasOwnSignature; otherwise a failure toast is shown and the
				// installer is not started.
				if (!SettingActivity.hasOwnSignature(ActivityDevices.this, apk)) {
					Toast.makeText(ActivityDevices.this,
							getString(R.string.SettingActivity_download_fail),
							Toast.LENGTH_LONG).show();
					break;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setDataAndType(Uri.fromFile(apk),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 11:
				dialog.setHint(getString(R.string.SettingActivity_downloaded)
						+ msg.obj);
				break;
			case 12:
				// Runs on the handler's thread because adTask, which picks adNum, runs on the
				// Timer thread.
				vp_ad.setCurrentItem(adNum);
				break;

			case 14:
				setNotice();

				break;
			case 15:
				if (Zksmart.zksmart.getShareVlues("MiPushResultCode") != null) {
					Toast.makeText(
							ActivityDevices.this,
							getString(R.string.MiPush_register_failed)
									+ " Reason:"
									+ Zksmart.zksmart
											.getShareVlues("MiPushResultCode"),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivityDevices.this,
							getString(R.string.MiPush_register_failed),
							Toast.LENGTH_LONG).show();
				}

				break;

			case 16:
				// Fills the weather views only when both the result and today's entry are present;
				// the sk block is read without its own check.
				if (weatherRev.getResult() != null && weatherRev.getResult().getToday() != null) {

					temp.setText(weatherRev.getResult().getToday()
							.getTemperature());
					date.setText(weatherRev.getResult().getToday()
							.getDate_y());
					local.setText(weatherRev.getResult().getToday()
							.getCity());
					hint.setText(getString(R.string.ActivityDevices_morning_exercise)
							+ weatherRev.getResult().getToday()
									.getExercise_index());
					rtemp.setText(weatherRev.getResult().getSk().getTemp()
							+ getString(R.string.ActivityDevices_rtemp));
					weather.setText(weatherRev.getResult().getToday()
							.getWeather());
					wind.setText(weatherRev.getResult().getToday()
							.getWind());
					humidity.setText(getString(R.string.ActivityDevices_humidity)
							+ weatherRev.getResult().getSk()
									.getHumidity());
				}
				break;
			}
		}
	};

	/**
	 * "new_message" only shows its title as a toast. Any other action, which means "refresh" under
	 * the filter set in onCreate, reloads the list only when the extra "refresh" is true.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("new_message")) {
				String title = intent.getStringExtra("title");
				Toast.makeText(ActivityDevices.this, title,
						Toast.LENGTH_LONG).show();
			} else {
				boolean refresh = intent.getBooleanExtra("refresh", false);
				if (refresh) {
					initData();
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming re-runs the one-time update check and registers this activity with PushThread
		// as its listener.
		initRequest();
		PushThread.setListenerGWList(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Location fixes are used only when both coordinates are positive, and only while no weather
	 * reply has succeeded. A failed request clears get, so the next fix tries again.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive location
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			if (lat > 0 && lng > 0) {
				if (get == false) {
					Parameters params = new Parameters();
					params.add("lon", lng);
					params.add("lat", lat);
					params.add("dtype", "json");
					JuheData.executeWithAPI(ActivityDevices.this, 39,
							"http://" + URLUtil.JUHE_HOST + "/weather/geo", "get",
							params, new DataCallBack() {

								@Override
								public void onSuccess(int statusCode,
										String result) {
									Type type = new TypeToken<HaoServiceWeatherRev>() {
									}.getType();
									// Invalid JSON, a null reply object or a result code other
									// than "200" leaves get false and the views unchanged.
									if (jsonValidator.validate(result)) {
										ActivityDevices.this.weatherRev = new Gson()
												.fromJson(result, type);
										if (weatherRev != null
												&& weatherRev.getResultcode() != null
												&& weatherRev.getResultcode()
														.equals("200")) {
											get = true;
											handler.sendEmptyMessage(16);

										}
									}

								}

								@Override
								public void onFinish() {

								}

								@Override
								public void onFailure(int statusCode,
										String message, Throwable error) {
									get = false;
								}
							});

				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Converts dp to whole pixels with the screen density: 90 dp at density 2.0 gives 180 px, and
	 * the cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onDestroy() {
		// Cancels the tasks and both timers before unregistering the receivers, so no later tick
		// or broadcast reaches the destroyed activity.
		adTask.cancel();
		task_num.cancel();
		timer.cancel();
		miPushTimer.cancel();
		unregisterReceiver(myNetWorkChange);
		unregisterReceiver(rcv);
		super.onDestroy();
	}

	/**
	 * Shows the title of the latest stored notice
	 */
	private void setNotice() {
		// Shows the title of the last notice in database order, and leaves the bar unchanged when
		// none are stored.
		List<Notice> l = dbManager.getNotices();

		if (l.size() > 0) {

			notice.setText(l.get(l.size() - 1).getTitle());
			System.out.println("l.get(l.size() -1).getTitle()===   "
					+ l.get(l.size() - 1).getTitle());
		}

	}

	/**
	 * Does the same recount as setNum, then posts message 4 so the redraw runs on the handler's
	 * thread. Note that message 4 runs setNum again there.
	 */
	@Override
	public void notifyNum() {

		String[] args = new String[1];
		for (int i = 0; i < data.size(); i++) {
			args[0] = data.get(i).getId() + "";
			data.get(i).setAlarmnum(dbManager.getWarningsByArgs(args).size() + "");
		}
		handler.sendEmptyMessage(4);

	}

	
	/**
	 * Sets each gateway's alarm count to the number of stored warnings for its id, written as a
	 * string. A gateway with id 7 and three stored warnings gets "3".
	 */
	public void setNum() throws NullPointerException {
		String[] args = new String[1];
		for (int i = 0; i < data.size(); i++) {
			args[0] = data.get(i).getId() + "";
			data.get(i).setAlarmnum(dbManager.getWarningsByArgs(args).size() + "");
		}
	}

	public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each connectivity change shows or hides the network error prompt; the list itself is
			// reloaded by adTask's next tick.
			if (!isNetworkAvailable(context)) {
				handler.sendEmptyMessage(9);
			} else {
				handler.sendEmptyMessage(2);
			}
		}

	}

}

/*
 * Shows one gateway's device types as a grid, together with a status bar for that gateway (signal,
 * power, battery, temperature, humidity, arming state, alarm sound) and per-device alarm counts.
 * onCreate reads gwid, name and effective from the intent, then initView builds the views and
 * starts a Timer. Every 10 s the Timer requests the gateway status and the device-type list
 * through ConnetionTools, and every 3 s it refreshes the alarm badge. Replies arrive in response,
 * which parses them with Gson and rebuilds the shared list dtl inside runOnUiThread. It then posts
 * codes to handler, which redraws the screen. When the server fails, the list falls back to device
 * types stored earlier by DBManager.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.HomeDeviceAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.DeviceTypeList;
import com.elvavik.zksmart.entity.GWStatus;
import com.elvavik.zksmart.entity.SingleGwStatus;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.DeviceTypeRev;
import com.elvavik.zksmart.rev.SingleGwstatusRev;
import com.elvavik.zksmart.service.NumChangeListener;
import com.elvavik.zksmart.service.PushThread;
import com.elvavik.zksmart.utils.CmdDataTools;
import com.elvavik.zksmart.utils.HumidityAnalyze;
import com.elvavik.zksmart.utils.NetworkCheck;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.DrawCircle;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.TitlebarSet;
import com.smartsdph.iotcamerajar.IOTAddOpenCamera;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 具体网关(家庭)的设备列表界面
 *
 */
public class HomesDetailActivity extends Activity implements View.OnClickListener,HttpResponseListener,NumChangeListener {

	private TitlebarSet titlebar;
	private GridView devices;
	private ConnetionTools con;
	/**
	 * dtl is the list the adapter shows (server types followed by local tiles); data only collects
	 * the filtered server types before they are copied into dtl.
	 */
	private List<DeviceTypeList> dtl,data;
	/**
	 * Static, so each new instance that receives a gwid extra overwrites it for every instance;
	 * both timer tasks, the badge query and each Intent started here read it.
	 */
	public static String gwid;
	private String name;
	private Timer timer;
	/**
	 * Preferences file "GWid": item clicks write "deviceno" to it, and notifyNum and setNum read
	 * "gwid" from it, with "0" when absent.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout recharge,fang_status;
	private ImageView gsm,wifi,energy,man,power,status,mAlarm;
	private TextView cell,temp,humidity;
	private DrawCircle num_msg;
	private Button home_menber,msg_search,clearn_waring,yaoyiyao,about,more;
	private DBManager dbManager;
	private HomeDeviceAdapter adapter;
	/**
	 * Validity text from the intent; null makes initStatus show the "permanent" label instead.
	 */
	private String effective;
	private TextView effectiveday;
	private LoadingDialog dialog;
	private ConfigData cd_spray;
	private SendDataRunnable run;
	private SingleGwStatus sgs;
	private String phoneMac;
	private String spray_state;
	/**
	 * Device number of the most recently clicked tile.
	 */
	private String deviceno;
	private ReceiveBroadCast mRBroadCast;
	TimerTask task_num = new TimerTask(){

		@Override
		public void run() {
			// Runs on the Timer thread every 3 s and only posts message 0, so the database count
			// and the view updates happen on the main thread.
			handler.sendEmptyMessage(0);
			
		}
		
	};
	/* 设备状态刷新 */
	TimerTask task = new TimerTask(){

		@Override
		public void run() {
			// Runs on the Timer thread every 10 s; the status request is issued before the
			// device-list request, and both replies come back through response.
			initData1();
			initData(gwid);
		}
		
	};
	/**
	 * 网络请求提示handler
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Codes: 1 shows the loading dialog, 2 hides it, 3 toasts success, 14 stops loading
			// and toasts in-progress, 4 stops loading and toasts timeout, 5 hides the dialog and
			// toasts failure.
			switch (msg.what) {
			case 1:
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;

			case 2:
				dialog.setCanceledOnTouchOutside(false);
				dialog.dismiss();
				break;

			//ack
			case 3:
				Toast.makeText(HomesDetailActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
				break;
				
				//执行中
			case 14:
				dialog.stopLoading();
				Toast.makeText(HomesDetailActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
				break;
				
			//超时
			case 4:
				dialog.stopLoading();
				Toast.makeText(HomesDetailActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
				break;
				
				
			case 5:
				// Unlike codes 1 and 2, the failure case makes the dialog cancellable by an
				// outside touch before dismissing it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(HomesDetailActivity.this, getString(R.string.ConfigActivity_Execute_failed), Toast.LENGTH_LONG).show();
				break;
				
				
			default:
				break;
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 stops loading and toasts the server's error text from msg.obj, 2 draws the
			// stored sgs, 3 only redraws the grid, 0 updates the badge and grid and stops loading.
			switch(msg.what){
			// 请求失败提示
			case 1:
				dialog.stopLoading();
				RemainTools.showToast(HomesDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				
				break;
			// 设备状态刷新
			case 2:
				initStatus(sgs);
				break;
			case 3:
				adapter.notifyDataSetChanged();
				
				break;
			// Badge rule: zero stored warnings for gwid hides it, 1 to 99 shows the count (42
			// shows "42"), and 100 or more shows three dots.
			case 0:
					//如果本地没有报警数量，就让报警小圆点隐藏。否则就显示。如果报警数量大于100，就显示三个点，否则直接显示报警数量
					if (dbManager.getWarnings(gwid).size() == 0) {
						num_msg.setVisibility(View.INVISIBLE);
					} else if (dbManager.getWarnings(gwid).size() < 100) {
						num_msg.setVisibility(View.VISIBLE);
						num_msg.setNumber(dbManager.getWarnings(gwid).size()+"");
					} else {
						num_msg.setVisibility(View.VISIBLE);
						num_msg.setNumber("···");
					}
				adapter.notifyDataSetChanged();
				// This stopLoading, or the one in code 1, ends the spinner started in onCreate.
				dialog.stopLoading();
				break;
			default:break;
			}
		}
	};


	private void initData1() {
		// The status request is sent only when NetworkCheck reports a connection; the listener is
		// set again first so the reply reaches this activity's response, where it is parsed as a
		// SingleGwstatusRev.
		if (new NetworkCheck(HomesDetailActivity.this).checkNet(HomesDetailActivity.this)) {
			con.setListener(HomesDetailActivity.this);
			con.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"), gwid);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart myApplication = (Zksmart) getApplication();
		myApplication.addActivitys(HomesDetailActivity.this);
		setContentView(R.layout.activity_homes_detail);

		dialog = new LoadingDialog(HomesDetailActivity.this);
		// The spinner runs from creation until handler code 0 or 1 first arrives.
		dialog.startLoading();
		// Extras are only read when gwid is present; otherwise gwid keeps the static value from an
		// earlier instance, and name and effective stay null.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("gwid") != null) {
			gwid = getIntent().getExtras().getString("gwid");
			name = getIntent().getExtras().getString("name");
			effective = getIntent().getExtras().getString("effective");
		}

		phoneMac = new CmdDataTools(HomesDetailActivity.this).getPhoneMac();
		Log.d("szh", phoneMac);
		
		// Must follow the extras: initView sets the title from name and starts the timer tasks
		// that use gwid.
		initView();

		// The receiver for the "refresh" action is unregistered in onDestroy.
		mRBroadCast = new ReceiveBroadCast();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("refresh");
		registerReceiver(mRBroadCast, mIntentFilter);
	}

	private void initView() {
		cd_spray = new ConfigData();
		cd_spray.setCmddata(new CmdData());
		// 默认赋值
		cd_spray.getCmddata().setFuncationCode("010");
		
		con = ConnetionTools.instean(HomesDetailActivity.this);
		con.setListener(HomesDetailActivity.this);
		timer = new Timer();
		preferences = getSharedPreferences("GWid", Context.MODE_PRIVATE);
		editor = preferences.edit();
		dbManager = new DBManager(HomesDetailActivity.this);
		devices = (GridView) findViewById(R.id.homes_dev);
		//隐藏滑动条
		devices.setVerticalScrollBarEnabled(false);

		// German and Russian get three columns; the same language test recurs in item clicks, in
		// the device-list filter and in addLocal, which drop tiles for these languages.
		if (Locale.getDefault().getLanguage().equals("de")||Locale.getDefault().getLanguage().equals("ru")) {
			devices.setNumColumns(3);
		} 
		
		dtl = new ArrayList<DeviceTypeList>();
		data = new ArrayList<DeviceTypeList>();
		// The adapter is built on dtl itself, so each change to dtl is followed by message 0 or 3
		// to redraw on the main thread.
		adapter = new HomeDeviceAdapter(HomesDetailActivity.this,dtl);
		devices.setAdapter(adapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					DeviceTypeList d = (DeviceTypeList) parent.getAdapter().getItem(position);
					deviceno = d.getDeviceno();
					handler.sendEmptyMessage(0);
					
					if (!Locale.getDefault().getLanguage().equals("de") && !Locale.getDefault().getLanguage().equals("ru")) {
						// Positions are indexes into dtl, whose order is the server's types
						// followed by addLocal's entries, so the tile that each index hits depends
						// on how many types the server returned.
						if (position == 8 ||position == 10 || position == 11) {
							Toast.makeText(HomesDetailActivity.this, getString(R.string.HomesDetailActivity_enabled), Toast.LENGTH_LONG).show();
							return;
						}
					}
					
					// Server types carry a device number and open FamailyDoorActivity; local tiles
					// from addLocal have none, so any that pass the check above open the camera
					// screen with the gateway MAC from shared values and this phone's MAC.
					if (d.getDeviceno() != null) {
						Intent intent = new Intent(HomesDetailActivity.this,FamailyDoorActivity.class);
						Bundle b = new Bundle();
						b.putString("type", d.getDeviceno());
						b.putString("gwid", gwid);
						// The device number is saved under "deviceno" in the "GWid" preferences
						// and also passed as both the "type" and "deviceno" extras, with the grid
						// position as "id".
						editor.putString("deviceno", d.getDeviceno());
						editor.commit();
						b.putString("deviceno", d.getDeviceno());
						b.putString("name", name);
						b.putInt("id", position);
						intent.putExtras(b);
						startActivity(intent);
					} else {
						Intent intent = new Intent(HomesDetailActivity.this,IOTAddOpenCamera.class);
						intent.putExtra("gwMac", Zksmart.zksmart.getShareVlues("gwMac"));
						intent.putExtra("phoneMac", phoneMac);
						startActivity(intent);
					}
				
			}
		});
		
		titlebar = (TitlebarSet) findViewById(R.id.home_device_title);
		titlebar.setTitle(name);
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				HomesDetailActivity.this.finish();
			}
		});
		// Clicking the status area finishes the activity (see onClick).
		fang_status = (LinearLayout) findViewById(R.id.status);
		recharge = (LinearLayout) findViewById(R.id.recharge);
		fang_status.setOnClickListener(HomesDetailActivity.this);
		recharge.setOnClickListener(HomesDetailActivity.this);
		home_menber = (Button) findViewById(R.id.home_menber);
		msg_search = (Button) findViewById(R.id.msg_search);
		num_msg = (DrawCircle) findViewById(R.id.num_msg);
		clearn_waring = (Button) findViewById(R.id.clearn_waring);
		yaoyiyao = (Button) findViewById(R.id.yaoyiyao);
		more = (Button) findViewById(R.id.more);
		// The "more" button is hidden and gets no listener.
		more.setVisibility(View.GONE);
		about = (Button) findViewById(R.id.about);
		home_menber.setOnClickListener(this);
		msg_search.setOnClickListener(this);
		clearn_waring.setOnClickListener(this);
		yaoyiyao.setOnClickListener(this);
		about.setOnClickListener(this);

		wifi = (ImageView) findViewById(R.id.status_wifi);
		
		mAlarm = (ImageView) findViewById(R.id.alarm_img);
		gsm = (ImageView) findViewById(R.id.status_gsm);
		energy = (ImageView) findViewById(R.id.status_energy);
		man = (ImageView) findViewById(R.id.ishaveman);
		power = (ImageView) findViewById(R.id.power);

		cell = (TextView) findViewById(R.id.status_cell);
		temp = (TextView) findViewById(R.id.status_temp);
		humidity = (TextView) findViewById(R.id.humidity);
		status = (ImageView) findViewById(R.id.status_img);
		effectiveday = (TextView) findViewById(R.id.effectiveday);
		// Both tasks start immediately, every 10000 ms and 3000 ms; a TimerTask can be scheduled
		// only once, so initView must run only once per instance.
		timer.schedule(task, Calendar.getInstance().getTime(), 10 * 1000);
		timer.schedule(task_num, Calendar.getInstance().getTime(),3*1000);
	} 

	/**
	 * 显示网关状态：wifi信号、GSM信号、电源、电量、温湿度、布防状态和报警音
	 * 
	 * @param sgs
	 *            网关状态数据
	 */
	private void initStatus(SingleGwStatus sgs) {
		 
        // Wi-Fi levels "0" to "4" pick an icon; any other value leaves the previous icon in place.
        String wifi_lv = sgs.getWifi();
		// The locally stored arming record for gwid competes with the server's state further down.
		GWStatus gwstatu = dbManager.getGWStatus(gwid);
		if ("0".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi0);
		} else if ("1".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi_1);
		} else if ("2".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi_2);
		} else if ("3".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi_3);
		} else if ("4".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi4);
		}

		// GSM levels "0" to "5"; other values keep the current icon.
		String gsm_lv = sgs.getGSM();
		if ("0".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_0);
		} else if ("1".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_1);
		} else if ("2".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_2);
		} else if ("3".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_3);
		} else if ("4".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_4);
		} else if ("5".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_5);
		}

		String energy_lv = sgs.getSource();
		if ("0".equals(energy_lv)) {
			energy.setImageResource(R.drawable.energy_close);
		} else if ("1".equals(energy_lv)) {
			energy.setImageResource(R.drawable.energy);
		}
		
		// The cell text is hidden on every status update.
		cell.setVisibility(View.GONE);
		// p stays 0 when power is null or not an integer, which shows the empty battery icon.
		int p = 0;
		if (sgs.getPower() != null) {
			try {
				p = Integer.valueOf(sgs.getPower());
				
			} catch (Exception e) {
			}
			
		}
		
		
		// Example: "60" falls in 50 to 74 and shows cell_3; values above 100 or below 0 leave the
		// icon unchanged.
		if (p == 0) {
			power.setImageResource(R.drawable.cell_close);
		} else if (p > 0 && p < 25) {
			power.setImageResource(R.drawable.cell_1);
		} else if (p < 50 && p >= 25) {
			power.setImageResource(R.drawable.cell_2);

		} else if (p < 75 && p >= 50) {
			power.setImageResource(R.drawable.cell_3);
		} else if (p <= 100 && p >= 75) {
			power.setImageResource(R.drawable.cell);
		}

		// "254.0°" and "°" count as no reading; otherwise "C" is appended, so "23.5°" becomes
		// "23.5°C".
		if (sgs.getTemp() != null && !sgs.getTemp().equals("254.0°") && !sgs.getTemp().equals("°")) {
			temp.setText(sgs.getTemp()+"C");
		} else {
			temp.setText("");
		}

		// "254.0" means no humidity reading; other values are formatted by HumidityAnalyze.
		if (sgs.getHumidity() != null && !sgs.getHumidity().equals("254.0")) {
			humidity.setText(new HumidityAnalyze(this).getHumidity(sgs
					.getHumidity()));
		} else {
			
			humidity.setText("");
		} 
		
		// The local arming record wins when it is at most 20 s old by gettime; a time that fails
		// to parse yields 0 and also counts as recent. Otherwise the server's distributedstate 0,
		// 1 or 2 picks the icon.
		if (gwstatu.getTime() != null && gettime(gwstatu.getTime()) <= 20) {
			if (gwstatu.getStatus().equals("open")) {
				status.setImageResource(R.drawable.afs_a);
			} else if (gwstatu.getStatus().equals("close")) {
				status.setImageResource(R.drawable.afs);
			} else if (gwstatu.getStatus().equals("open_athome")) {
				status.setImageResource(R.drawable.afs_b);
			}
			
		} else {
			if ("0".equals(sgs.getDistributedstate())) {
				status.setImageResource(R.drawable.afs);
				man.setImageResource(R.drawable.user_set);
			} else if ("1".equals(sgs.getDistributedstate())) {
				// 报警全
				status.setImageResource(R.drawable.afs_a);
			} else if ("2".equals(sgs.getDistributedstate())) {
				status.setImageResource(R.drawable.afs_b);
				man.setImageResource(R.drawable.user_set);
			}
			
		}
		
		//让人的图标显示
		if ("1".equals(sgs.getIshaveman())) {
			man.setImageResource(R.drawable.user_org);
		} else if ("0".equals(sgs.getIshaveman())) {
			man.setImageResource(R.drawable.user_set);
		}
		
		// Signal sound "1" shows the red alarm icon and "0" the yellow one.
		if ("1".equals(sgs.getSignalsound())) {
			
			mAlarm.setImageResource(R.drawable.waring_red);
		} else if ("0".equals(sgs.getSignalsound())) {
			
			mAlarm.setImageResource(R.drawable.waring_yel);
		}
		
		if (effective != null) {
			effectiveday.setText(effective);
		} else {
			effectiveday
					.setText(getString(R.string.HomesDetailActivity_permanent));
		}
	}

	private long gettime(String time) {

		// The current time is formatted and reparsed with the same pattern, so both sides are
		// whole seconds; e.g. now 12:00:30 minus 12:00:10 gives 20. A parse failure prints the
		// trace and returns 0.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = d.format(new Date());
		long result = 0;
		try {
			result = (d.parse(nowtime).getTime() - d.parse(time).getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
		
	}

	/**
	 * 获得设备列表信息
	 * 
	 * @param gwid
	 *            网关编号
	 */
	private void initData(String gwid) {
		// The reply reaches response and is parsed as a DeviceTypeRev.
		con.listDeviceType(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.homes_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.status:
			HomesDetailActivity.this.finish();
			break;
		case R.id.home_menber:
			Intent intent = new Intent(HomesDetailActivity.this,
					FamailyMemberActivity.class);
			Bundle c = new Bundle();
			c.putString("gwid", gwid);
			intent.putExtras(c);
			startActivity(intent);
			break;

		case R.id.msg_search:
			// Opening the alarm records clears the badge, empties the whole warning_list table and
			// this gateway's latest warnings, and zeroes every tile's count before
			// WaringRecordActivity starts.
			num_msg.setVisibility(View.INVISIBLE);
			num_msg.setNumber("0");
			//Delete all information from the table SQLite
			dbManager.clearTable("warning_list");
			//删除本网关的报警记录(最新)
			dbManager.deleteWaring(gwid);
			for (DeviceTypeList list : dtl) {
				list.setDevicealarmnum("0");
			}
			handler.sendEmptyMessage(0);
			Intent intent2 = new Intent(HomesDetailActivity.this,
					WaringRecordActivity.class);
			Bundle b = new Bundle();
			b.putString("gwid", gwid);
			intent2.putExtras(b);
			startActivity(intent2);
			break;

			
		case R.id.clearn_waring:
			View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
			TextView t = (TextView) view.findViewById(R.id.dialog_hint);
			t.setText(getString(R.string.HomesDetailActivity_clear_alarm));
			// Confirmation: OK deletes only this gateway's latest warnings, leaving warning_list
			// intact, zeroes tile counts and reposts 0 so the badge recounts; Cancel does nothing.
			new AlertDialog.Builder(HomesDetailActivity.this)
					.setCancelable(false)
					.setView(view)
					.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									//删除本网关的报警记录(最新)
									dbManager.deleteWaring(gwid);
									//清除所有之前网关的报警条数
									for (DeviceTypeList list : dtl) {
										list.setDevicealarmnum("0");
									}
									handler.sendEmptyMessage(0);
									Toast.makeText(HomesDetailActivity.this, getString(R.string.HomesDetailActivity_clear_success), Toast.LENGTH_SHORT).show();
								}

								
							})
					.setNegativeButton(getString(R.string.HomesDetailActivity_cancel),
							null).create().show();
			break;

		case R.id.yaoyiyao:
			Intent intent3 = new Intent(HomesDetailActivity.this,
					SosActivity.class);
			intent3.putExtra("gwid", gwid);
			startActivity(intent3);
			break;
		case R.id.about:
			Intent intent1 = new Intent(HomesDetailActivity.this,
					AboutGwActivity.class);
			// sgs stays null until the first successful status reply, so the hardware extra may be
			// null.
			intent1.putExtra("hardware", sgs != null ? sgs.getHardware() : null);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void response(int code, String body, int flag) {

		// Any non-200 code skips parsing and falls back to the device types stored in the
		// database.
		if (code == 200) {

			// 设备列表
			if (flag == 6) {
				Type type = new TypeToken<DeviceTypeRev>() {
				}.getType();
				Gson gson = new Gson();
				
				final DeviceTypeRev dt = gson.fromJson(body, type);

				// A result of 1 marks success; any other value carries an error text.
				if (dt.getResult() == 1) {
					// 如果说成功获取到数据
					if (dt.getData() != null) {
						// the list is the adapter's: change it on the UI thread
						runOnUiThread(new Runnable() { public void run() {
						// The device_type_list table is cleared and refilled here, so it mirrors
						// the last successful reply that later fallbacks reload.
						dbManager.clearTable("device_type_list");
						data.clear();
						
						for (DeviceTypeList d : dt.getData()) {
							
							// For German or Russian, every type except "080" is kept; for other
							// languages all types are kept. Each kept type gets its name and icon
							// from the code tables below.
							if (!Locale.getDefault().getLanguage().equals("de")&&!Locale.getDefault().getLanguage().equals("ru")||!d.getDeviceno().equals("080")) {
								//设置设备名
								d.setDeviceName(getTypeName(d.getDeviceno()));
								//设置图片
								d.setImgid(getTypeSouce(d.getDeviceno()));
								dbManager.insertDeviceType(d);
								data.add(d);
							}
						}
						// dtl is rebuilt as the server types, then the local tiles; counts are
						// recomputed before message 0 redraws.
						dtl.clear();
						
						dtl.addAll(data);
						addLocal();
						setNum();
						handler.sendEmptyMessage(0);
						}});
					}

				} else {
					// 因网络返回指令不正确的情况下获取本地
					Message msg = Message.obtain();
					// The error text is toasted through message 1. The grid reloads stored types
					// without calling addLocal, so the local tiles are absent in this path.
					msg.what = 1;
					msg.obj = dt.getError();
					handler.sendMessage(msg);	
					runOnUiThread(new Runnable() { public void run() {
					dtl.clear();
					dtl.addAll(dbManager.getDeviceTypes());
					
					setNum();
					handler.sendEmptyMessage(0);
					}});
				}
			
			} else if (flag == 7) {
				Type type = new TypeToken<SingleGwstatusRev>() {
				}.getType();
				Gson gson = new Gson();

				SingleGwstatusRev sgr = gson.fromJson(body, type);

				if (sgr.getResult() == 1) {

					// Stored in the field before message 2 is posted, because handler reads sgs
					// when it runs initStatus.
					sgs = sgr.getData();
					
					spray_state = sgs.getEjector();
					handler.sendEmptyMessage(2);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = sgr.getError();
					handler.sendMessage(msg);
					// On a status error, the counts are recomputed here directly, not inside
					// runOnUiThread.
					setNum();
				}
				// Posted after both outcomes so the badge and grid refresh either way.
				handler.sendEmptyMessage(0);
			}
		} else {
			//因网络不通的情况下获取本地
			runOnUiThread(new Runnable() { public void run() {
			// Any exception during the offline reload is swallowed, leaving dtl as it ended up.
			try {
				dtl.clear();
				dtl.addAll(dbManager.getDeviceTypes());
				setNum();
				handler.sendEmptyMessage(0);	
			} catch (Exception e) {
			}
			}});
		
		}

	}
	
	
	/**
	 * 返回图片资源id
	 * 
	 * @param code
	 *            设备编号
	 * @return int
	 */
	public int getTypeSouce(String code) {
		// Unknown codes fall back to the sos icon, the same icon as "015"; this covers the same
		// nine codes as getTypeName.
		int id = R.drawable.sos;
		if ("015".equals(code)) {
			id = R.drawable.sos;
		} else if ("06".equals(code)) {
			id = R.drawable.fire;
		} else if ("018".equals(code)) {
			id = R.drawable.medical;
		} else if ("019".equals(code)) {
			id = R.drawable.flood;
		} else if ("05".equals(code)) {
			id = R.drawable.window;
		} else if ("09".equals(code)) {
			id = R.drawable.man;
		} else if ("03".equals(code)) {
			id = R.drawable.gas;
		} else if ("0D".equals(code)) {
			id = R.drawable.adjust;
		} else if ("080".equals(code)) {
			id = R.drawable.health_no;
		}
		return id;
	}

	/**
	 * 返回设备名称
	 * 
	 * @param code
	 *            设备编号
	 * @return String
	 */
	public String getTypeName(String code) {
		// Unknown codes yield a null name.
		String name = null;
		if ("015".equals(code)) {
			name = getString(R.string.HomesDetailActivity_emergency_alarm);
		} else if ("09".equals(code)) {
			name = getString(R.string.HomesDetailActivity_body_move);
		} else if ("06".equals(code)) {
			name = getString(R.string.HomesDetailActivity_smoke);
		} else if ("018".equals(code)) {
			name = getString(R.string.HomesDetailActivity_medical_for_help);
		} else if ("019".equals(code)) {
			name = getString(R.string.HomesDetailActivity_flood);
		} else if ("05".equals(code)) {
			name = getString(R.string.HomesDetailActivity_door_window);
		} else if ("03".equals(code)) {
			name = getString(R.string.HomesDetailActivity_gas);
		} else if ("080".equals(code)) {
			name = getString(R.string.HomesDetailActivity_healthy);
		} else if ("0D".equals(code)) {
			name = getString(R.string.HomesDetailActivity_more_detector);
		}
		return name;
	}

	
	/**
	 * 添加相机，可视对讲及智能控制设备，本地显示使用
	 */
	private void addLocal() {
		// Local tiles have no device number, which makes item clicks route them to the camera
		// screen.
		DeviceTypeList d1 = new DeviceTypeList();
		d1.setDeviceName(getString(R.string.HomesDetailActivity_camera));
		d1.setImgid(R.drawable.carmen);

		DeviceTypeList d2 = new DeviceTypeList();
		d2.setDeviceName(getString(R.string.HomesDetailActivity_visual_intercom));
		d2.setImgid(R.drawable.visitcontminicate);

		DeviceTypeList d3 = new DeviceTypeList();
		d3.setDeviceName(getString(R.string.HomesDetailActivity_intelligent_control));
		d3.setImgid(R.drawable.control_no);

		dtl.add(d1);
		// For German and Russian only the camera tile is added.
		if (!Locale.getDefault().getLanguage().equals("de")&&!Locale.getDefault().getLanguage().equals("ru")) {
			dtl.add(d2);
			dtl.add(d3); 
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Registers with PushThread, which can call notifyNum, then recounts alarms on each
		// resume.
		PushThread.setListenerHomeDetail(this);
		notifyNum();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		// Returning to the screen runs notifyNum here and again in onResume.
		notifyNum();
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// Both tasks and the timer are cancelled and the receiver is unregistered before the
		// activity is destroyed.
		task.cancel();
		task_num.cancel();
		timer.cancel();
		unregisterReceiver(mRBroadCast);
		super.onDestroy();
		
	}
	@Override
	public void notifyNum() {
		// The query args are the "gwid" preference (default "0") and each tile's device number;
		// each tile's warning count becomes its alarm number, and message 3 redraws.
		String[] args = {preferences.getString("gwid", "0"),""};
		
		for (int i = 0; i < adapter.getDtl().size(); i++) {
			args[1] = adapter.getDtl().get(i).getDeviceno();
			adapter.getDtl().get(i).setDevicealarmnum(dbManager.getWarningsByArgs(args).size()+"");
		}
		
		handler.sendEmptyMessage(3);
	}
	
	private void setNum() throws NullPointerException{
		//设置不同设备的报警数量
		String[] args = {preferences.getString("gwid", "0"),""};
		for (int i = 0; i < dtl.size(); i++) {
			args[1] = dtl.get(i).getDeviceno();
			dtl.get(i).setDevicealarmnum(dbManager.getWarningsByArgs(args).size()+"");
		}
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a true "refresh" extra acts, and it re-requests the gateway status only, not
			// the device list.
			boolean isRefresh = intent.getBooleanExtra("refresh", false);

			if (isRefresh) {
				initData1();
			
			}
		}

	}

}

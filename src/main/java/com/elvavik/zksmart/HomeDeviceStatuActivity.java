/*
 * Shows the live status of one gateway, identified by the gwid from the launching intent, and
 * sends arming, siren and spray commands to it. Status comes first from the intent's "status"
 * extra, then from server requests in initData; response() parses the reply with Gson and posts
 * message 10 to the main-thread Handler, which redraws everything in initStatus. Command buttons
 * set btnid and a CmdData value, then start a SendDataRunnable on a new thread that is given the
 * same Handler; message 3 then uses btnid to choose the UI change and local GWStatus record to
 * apply. Locally saved GWStatus rows no older than 20 seconds override the server state for the
 * arming and spray displays. A second timer task refreshes the unread-warning badge from DBManager
 * every 3 seconds.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GWStatus;
import com.elvavik.zksmart.entity.SingleGwStatus;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.SingleGwstatusRev;
import com.elvavik.zksmart.utils.HumidityAnalyze;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.DrawCircle;
import com.elvavik.zksmart.view.InputDialog;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.TitlebarSet;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HomeDeviceStatuActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {
	private Button home_menber, msg_search, clearn_waring, open, close,
			open_athome, alarm, more,yaoyiyao,spray;
    private LinearLayout recharge;
	RotateAnimation animation;
	/**
	 * Records the last command sent so handler message 3 can apply the matching UI change: 0
	 * close, 1 open, 2 open_athome, 3 siren on, 4 siren off, 5 spray. Spray has no branch in
	 * message 3, so only the toast appears. The initial 10 matches no branch.
	 */
	public int btnid = 10;
	private LoadingDialog dialog;
	private ImageView wifi, gsm, energy, man, power , mAlarm, status;
	private TextView cell, temp, humidity, effectiveday, tv_siren;
	public boolean tag = true;

	/**
	 * One Timer runs both periodic tasks; onDestroy cancels it.
	 */
	private Timer timer;

	private SendDataRunnable run;

	private String name, effective, gwid, spray_state;

	private TitlebarSet titlebar;
	/**
	 * Runs on the timer thread, so it only posts message 0; the badge view is updated on the main
	 * thread in handleMessage.
	 */
	TimerTask task = new TimerTask() {
		public void run() {

			handler.sendEmptyMessage(0);
		}
	};
	private DrawCircle num_msg;
	// 获取设备状态
	TimerTask task_initdata = new TimerTask() {
		public void run() {
			initData();

		}
	};
	private SingleGwStatus sgs;
	/**
	 * Each command object is built once in initView and reused; clicks change only its data field.
	 * configData_alarm's data also serves as the current siren state: initStatus sets it from the
	 * server and the alarm click toggles it.
	 */
	private ConfigData configData, configData_alarm,cd_spray;
	private InputDialog d;
	private DBManager DBm;
    /**
     * Reloaded from the database on every initStatus call. ogs_spray is read by the spray click,
     * so it stays null until initStatus has run once.
     */
    private GWStatus ogs,ogs_spray;

	/**
	 * Created during activity construction with the default constructor, so it is bound to the
	 * main looper. Timer, network and command threads all reach the views through this handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
                // Badge rule: zero warnings hides it, 100 or more shows "···", anything else shows
                // the count. For example, 7 stored warnings for this gwid display "7".
                if (DBm.getWarnings(gwid).size() == 0) {

                    num_msg.setVisibility(View.INVISIBLE);
                } else if (DBm.getWarnings(gwid).size() >= 100) {
                    num_msg.setVisibility(View.VISIBLE);
                    num_msg.setNumber("···");
                } else {
                    num_msg.setVisibility(View.VISIBLE);
                    num_msg.setNumber(DBm.getWarnings(gwid).size()+"");
                }
                break;
			case 1:

				// Message 1 shows the loading dialog and blocks outside taps; message 2 dismisses
				// it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				break;
			case 2:

				dialog.setCanceledOnTouchOutside(false);
				dialog.dismiss();
				break;

			case 3:
				// Arming results (cases 0 to 2) save a GWStatus row stamped with the current time
				// and broadcast "refresh". For the next 20 seconds initStatus keeps the new icon,
				// even if a poll still reports the previous state.
				switch (btnid) {
				case 0:

					// Disarming also resets the siren visuals to off.
					save("close");
					// 刷新要求
					sendRefreshBC();
					status.setImageResource(R.drawable.afs);
					mAlarm.setImageResource(R.drawable.waring_yel);
					alarm.setBackgroundResource(R.drawable.alarm_close);
					break;
				case 1:
					save("open");
					// 刷新要求
					sendRefreshBC();
					status.setImageResource(R.drawable.afs_a);
					break;
				case 2:
					save("open_athome");
					// 刷新要求
					sendRefreshBC();
					status.setImageResource(R.drawable.afs_b);
					break;
				// Siren cases only change visuals; onClick already flipped configData_alarm's data
				// before sending.
				case 3:
					alarm
							.setBackgroundResource(R.drawable.alarm_open);
					tv_siren.setText(R.string.home_device_statu_tv_stop_siren);
					mAlarm.setImageResource(R.drawable.waring_red);
					break;
				case 4:
					alarm.setBackgroundResource(R.drawable.alarm_close);
					tv_siren.setText(R.string.home_device_statu_tv_start_siren);
					mAlarm.setImageResource(R.drawable.waring_yel);
					break;

				default:
					break;
				}
				Toast.makeText(HomeDeviceStatuActivity.this, HomeDeviceStatuActivity.this.getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				// Message 4 stops loading and reports a timeout. Message 5 dismisses the dialog
				// and reports failure.
				dialog.stopLoading();
				Toast.makeText(HomeDeviceStatuActivity.this,
						getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
				break;
			case 5:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(HomeDeviceStatuActivity.this, HomeDeviceStatuActivity.this.getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_LONG).show();
				break;
			// Posted by response() after sgs has been replaced, so the redraw uses the newest
			// status.
			case 10:
				initStatus(sgs);
				dialog.stopLoading();
				break;
			// Message 11 comes from a server result other than 1; the toast reports that the
			// session is no longer valid.
			case 11:
				dialog.stopLoading();

				RemainTools.showToast(HomeDeviceStatuActivity.this,getString(R.string.Toast_Session_Invalidation), Toast.LENGTH_SHORT);
				break;
			case 12:
				dialog.stopLoading();
				break;
			case 14:
				dialog.stopLoading();
				Toast.makeText(HomeDeviceStatuActivity.this,
						getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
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
		// Registers this activity with the application object.
		Zksmart zksmart = (Zksmart) this.getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_home_device_statu);
		// Extras must be read before initView, because initView uses name for the title. If
		// "status" is absent, nothing is drawn until the first poll posts message 10.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {

			sgs = (SingleGwStatus) this.getIntent().getSerializableExtra(
					"status");
			name = this.getIntent().getExtras().getString("name");
			effective = this.getIntent().getExtras().getString("effective");
			gwid = this.getIntent().getExtras().getString("gwid");

		}
		// Must run before initStatus, which needs DBm, configData_alarm and all the views created
		// here.
		initView();
		if (sgs != null) {

			initStatus(sgs);
		}

	}
	public void test(){

	}
	/**
	 * Turns the status codes into icons and text; a code outside the handled values leaves that
	 * view as it was. Arming and spray prefer a local record saved within the last 20 seconds over
	 * the server value.
	 */
	private void initStatus(SingleGwStatus sgs) {


         spray_state = sgs.getEjector();
        ogs = DBm.getGWStatus(gwid);
        ogs_spray = DBm.getGWStatus("spray"+gwid);
		//根据主机协管显示喷淋按钮是否显示
		if("1".equals(Zksmart.zksmart.getShareVlues("isHost"))){

			spray.setVisibility(View.VISIBLE);
			
			// Example: a "spray_close" record saved 12 seconds ago shows the closed icon even if
			// the server's ejector is "1". Once the record is older than 20 seconds, or if none
			// was saved, the ejector value decides: "1" shows open and anything else shows closed.
			if (ogs_spray.getTime() != null) {//操作过
				
				if (gettime(ogs_spray.getTime()) <= 20) {// 20秒内按钮可用不变
					if (ogs_spray.getStatus().equals("spray_open")) {
						spray.setBackgroundResource(R.drawable.spray_open);
					} else if (ogs_spray.getStatus().equals("spray_close")) {
						spray.setBackgroundResource(R.drawable.spray_close);
					}
				}
				else {

					if("1".equals(spray_state)){

						spray.setBackgroundResource(R.drawable.spray_open);
					}else{
						spray.setBackgroundResource(R.drawable.spray_close);
					}
				}
			}
			else{
				  if("1".equals(spray_state)){

						spray.setBackgroundResource(R.drawable.spray_open);
					}else{
						spray.setBackgroundResource(R.drawable.spray_close);
					}
			}
		}else{

			spray.setVisibility(View.INVISIBLE);
		}

		// 显示wifi
		String wifi_lv = sgs.getWifi();
		// WiFi levels "0" to "4" each have an icon; any other value keeps the previous one.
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
		// 显示gsm
		String gsm_lv = sgs.getGSM();
		// GSM levels run from "0" to "5".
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
		// 显示电力
		String energy_lv = sgs.getSource();
		if ("0".equals(energy_lv)) {
			energy.setImageResource(R.drawable.energy_close);
		} else if ("1".equals(energy_lv)) {
			energy.setImageResource(R.drawable.energy);
		}

		// 显示电池
		cell.setVisibility(View.GONE);
		// A non-numeric power string leaves p at 0, which shows the empty-battery icon. The ranges
		// are 1–24, 25–49, 50–74 and 75–100; for example, 60 selects cell_3. A value below 0 or
		// above 100 keeps the previous icon.
		int p = 0;
		try {
			p = Integer.valueOf(sgs.getPower());
		} catch (Exception e) {
			e.printStackTrace();
		}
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

		// "254.0°" and a bare "°" both blank the field. Otherwise "C" is appended, so "23.5°"
		// becomes "23.5°C".
		if (sgs.getTemp() != null && !sgs.getTemp().equals("254.0°")
				&& !sgs.getTemp().equals("°")) {
			temp.setText(sgs.getTemp() + "C");
		} else {
			temp.setText("");
		}
		// "254.0" blanks the field; any other value is formatted by HumidityAnalyze.
		if (sgs.getHumidity() != null && !sgs.getHumidity().equals("254.0")) {
			HumidityAnalyze ha = new HumidityAnalyze(this);
			humidity.setText(ha.getHumidity(sgs.getHumidity()));
		} else {
			humidity.setText("");
		}
		// 布放撤防状态

        if ( ogs.getTime()!=null&&gettime(ogs.getTime()) <= 20) {// 20秒内按钮可用不变
            if (ogs.getStatus().equals("open")) {
                status.setImageResource(R.drawable.afs_a);
            } else if (ogs.getStatus().equals("close")) {
                status.setImageResource(R.drawable.afs);
            } else if (ogs.getStatus().equals("open_athome")) {
                status.setImageResource(R.drawable.afs_b);
            }
        } else {

            if("0".equals(sgs.getDistributedstate())){
                status.setImageResource(R.drawable.afs);
            }else if("1".equals(sgs.getDistributedstate())){
                status.setImageResource(R.drawable.afs_a);
            }else if("2".equals(sgs.getDistributedstate())){
                status.setImageResource(R.drawable.afs_b);
            }
        }

		// 显示是否有人图片
		if ("1".equals(sgs.getIshaveman())) {

			man.setImageResource(R.drawable.user_org);
		} else if ("0".equals(sgs.getIshaveman())) {

			man.setImageResource(R.drawable.user_set);
		}
		// 显示警笛状态
		if ("1".equals(sgs.getSignalsound())) {
			alarm.setBackgroundResource(R.drawable.alarm_open);
			tv_siren.setText(R.string.home_device_statu_tv_stop_siren);
			mAlarm.setImageResource(R.drawable.waring_red);
			configData_alarm.getCmddata().setData("1");
		} else if ("0".equals(sgs.getSignalsound())) {
			alarm.setBackgroundResource(R.drawable.alarm_close);
			tv_siren.setText(R.string.home_device_statu_tv_start_siren);
			mAlarm.setImageResource(R.drawable.waring_yel);
			configData_alarm.getCmddata().setData("0");
		}
		effectiveday.setText(effective);

	}

	/**
	 * Returns the seconds between now and time. Both are formatted and parsed with the same
	 * pattern, so both are truncated to whole seconds in the same time zone. A record saved 15
	 * seconds ago returns 15. If time fails to parse, result stays 0 and callers treat it as
	 * inside the 20-second window.
	 */
	private long gettime(String time) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = d.format(new Date());
		long result = 0;
		try {
			result = (d.parse(nowtime).getTime() - d.parse(time).getTime())/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 服务器获取设备状态
	private void initData() {
		// Sends an asynchronous request with the stored "SID"; the reply comes back to response()
		// with flag 7.
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	private void initView() {
		// Function codes are fixed here; each click only changes the data value.
		configData = new ConfigData();
		configData.setCmddata(new CmdData());
		configData.getCmddata().setFuncationCode("004");
		configData_alarm = new ConfigData();
		configData_alarm.setCmddata(new CmdData());
		configData_alarm.getCmddata().setFuncationCode("006");
		cd_spray = new ConfigData();
		cd_spray.setCmddata(new CmdData());
		cd_spray.getCmddata().setFuncationCode("010");


		dialog = new LoadingDialog(this);
		DBm = new DBManager(HomeDeviceStatuActivity.this);
        timer = new Timer();
		titlebar = (TitlebarSet) findViewById(R.id.home_device_statu_title);
        titlebar.setTitle(name);
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
                finish();
			}
		});
		home_menber = (Button) findViewById(R.id.home_menber);
		msg_search = (Button) findViewById(R.id.msg_search);
		num_msg = (DrawCircle) findViewById(R.id.num_msg);
		clearn_waring = (Button) findViewById(R.id.clearn_waring);
		yaoyiyao = (Button) findViewById(R.id.yaoyiyao);
		open = (Button) findViewById(R.id.open);
		close = (Button) findViewById(R.id.close);
		open_athome = (Button) findViewById(R.id.open_athome);
		alarm = (Button) findViewById(R.id.alarm);
		spray = (Button) findViewById(R.id.spray_btn);
		Log.d("szh",String.valueOf(cd_spray.getId()));
		more = (Button) findViewById(R.id.more);

		open.setOnClickListener(this);
		close.setOnClickListener(this);
		open_athome.setOnClickListener(this);
		alarm.setOnClickListener(this);
		spray.setOnClickListener(this);
		home_menber.setOnClickListener(this);
		msg_search.setOnClickListener(this);
		clearn_waring.setOnClickListener(this);
		yaoyiyao.setOnClickListener(this);
		more.setOnClickListener(this);
        recharge = (LinearLayout) findViewById(R.id.recharge);
        recharge.setOnClickListener(this);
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
        tv_siren = (TextView) findViewById(R.id.tv_siren);

		// Both tasks start immediately: status every 10000 ms and the badge every 3000 ms.
		// Together with onResume's initData call, this sends two status requests close together at
		// startup.
		timer.schedule(task_initdata, Calendar.getInstance().getTime(), 10000);
        timer.schedule(task, Calendar.getInstance().getTime(), 3000);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_device_statu, menu);
		return true;
	}

	protected void onDestroy() {

        // Stops both tasks and the timer so no more messages are posted after the activity is
        // destroyed.
        task.cancel();
		task_initdata.cancel();
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Stores the status under gwid with a timestamp in the pattern gettime parses; initStatus
	 * reads it back through getGWStatus(gwid).
	 */
	public void save(String status) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = d.format(new Date());
		GWStatus gs = new GWStatus();
		gs.setGwid(gwid);
		gs.setStatus(status);
		gs.setTime(nowtime);
		DBm.insertGWStatus(gs);
	}

	/**
	 * Broadcasts the "refresh" action with a true flag so other registered receivers can reload.
	 */
	private void sendRefreshBC() {
		Intent intent = new Intent("refresh");
		intent.putExtra("refresh", true);
		sendBroadcast(intent);

	}


	@Override
	public void onClick(View view) {
		// Cleared on every click, so run only holds the runnable for the current command.
		run = null;
		switch (view.getId()) {
		// Arming buttons share configData and send data "1" (open), "0" (close) or "2"
		// (open_athome). Each click starts its own thread.
		case R.id.open:
			configData.getCmddata().setData("1");
			btnid = 1;
			run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog,
					configData);
			new Thread(run).start();
			break;
		case R.id.close:
			configData.getCmddata().setData("0");
			btnid = 0;
			run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog,
					configData);
			new Thread(run).start();
			break;

		case R.id.spray_btn:
			btnid = 5;

            // If spray is shown open, whether from a recent local record or from server ejector
            // "1", an InputDialog asks for a user number and is given cd_spray and a runnable to
            // send it. Otherwise a hint dialog with the spray message appears.
            if (ogs_spray.getTime()!=null&&gettime(ogs_spray.getTime()) <= 20) {// 20秒内按钮可用不变
                if (ogs_spray.getStatus().equals("spray_open")) {

					InputDialog d = new InputDialog(HomeDeviceStatuActivity.this);
					run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog);
					d.init(cd_spray,run);
                    d.setInputType(InputType.TYPE_CLASS_TEXT);
                    d.setHint(getString(R.string.HomesDetailActivity_user_number));
					d.open();

                } else if (ogs_spray.getStatus().equals("spray_close")) {

					LayoutInflater l = getLayoutInflater();
					View vi = l.inflate(R.layout.dialog_hint, null);
					TextView hint_content = (TextView) vi
							.findViewById(R.id.dialog_hint);
					hint_content.setText(getString(R.string.HomesDetailActivity_spray));
					new AlertDialog.Builder(HomeDeviceStatuActivity.this).setCancelable(false).setView(vi)
							.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();
                }
            }
			else {

				if("1".equals(spray_state)){

					InputDialog d = new InputDialog(HomeDeviceStatuActivity.this);
					run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog);
					d.init(cd_spray,run);
					d.setInputType(InputType.TYPE_CLASS_TEXT);
					d.setHint(getString(R.string.HomesDetailActivity_user_number));
					d.open();
				}else{
					LayoutInflater l = getLayoutInflater();
					View vi = l.inflate(R.layout.dialog_hint, null);
					TextView hint_content = (TextView) vi
							.findViewById(R.id.dialog_hint);
					hint_content.setText(getString(R.string.HomesDetailActivity_spray));
					new AlertDialog.Builder(HomeDeviceStatuActivity.this).setCancelable(false).setView(vi)
							.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();

				}

			}
			break;
		case R.id.open_athome:
			btnid = 2;
			configData.getCmddata().setData("2");
			run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog,
					configData);
			new Thread(run).start();
			break;
		case R.id.alarm:
			// Toggle example: data "1" sends "0" with btnid 4; any other value sends "1" with
			// btnid 3. The data is flipped before sending, and initStatus resets it from the
			// server on the next poll.
			if ("1".equals(configData_alarm.getCmddata().getData())) {
				btnid = 4;
				configData_alarm.getCmddata().setData("0");
				run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog);
				run.setConfigData(configData_alarm);
				new Thread(run).start();
			} else {
				btnid = 3;
				configData_alarm.getCmddata().setData("1");
				run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, dialog);
				run.setConfigData(configData_alarm);
				new Thread(run).start();
			}
			break;
		case R.id.home_menber:

			Intent intent = new Intent(HomeDeviceStatuActivity.this,
					FamailyMemberActivity.class);
			Bundle c = new Bundle();
			c.putString("gwid", gwid);
			intent.putExtras(c);
			startActivity(intent);

			break;
		case R.id.msg_search:
            // Deletes this gateway's stored warnings and resets the badge before opening the
            // warning records screen. Message 0 refreshes the badge from the now-empty table.
            num_msg.setVisibility(View.INVISIBLE);
			num_msg.setNumber("0");
			DBm.deleteWaring(gwid);
			handler.sendEmptyMessage(0);
			intent = new Intent(HomeDeviceStatuActivity.this,
					WaringRecordActivity.class);
			Bundle b = new Bundle();
			b.putString("gwid", gwid);
			intent.putExtras(b);
			startActivity(intent);

			break;
		case R.id.clearn_waring:

			LayoutInflater l = getLayoutInflater();
			View vi = l.inflate(R.layout.dialog_hint, null);
			TextView hint_content = (TextView) vi
					.findViewById(R.id.dialog_hint);
			hint_content.setText(getString(R.string.HomesDetailActivity_clear_alarm));
			// Asks for confirmation first; only the positive button deletes the warnings and
			// refreshes the badge.
			new AlertDialog.Builder(HomeDeviceStatuActivity.this).setCancelable(false).setView(vi)
					.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									DBm.deleteWaring(gwid);
									handler.sendEmptyMessage(0);
									Toast.makeText(HomeDeviceStatuActivity.this,
											getString(R.string.HomesDetailActivity_clear_success), Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();

			break;

		case R.id.more:
			 // Passes name, effective and gwid to the detail screen.
			 intent = new Intent(
					HomeDeviceStatuActivity.this,
					HomesDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("effective", effective);
			bundle.putString("gwid", gwid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

        case R.id.yaoyiyao:
            intent = new Intent(HomeDeviceStatuActivity.this, SosActivity.class);
            intent.putExtra("gwid", gwid);
            startActivity(intent);
            break;
		default:
			break;
		}
	}

	/**
	 * Re-enables the three arming buttons with the orange background; setButton below applies the
	 * disabled, gray state to a single button.
	 */
	public void resetButton() {
		open.setEnabled(true);
		close.setEnabled(true);
		open_athome.setEnabled(true);

		open.setBackgroundColor(getResources().getColor(R.color.orangebg));
		close.setBackgroundColor(getResources().getColor(R.color.orangebg));
		open_athome
				.setBackgroundColor(getResources().getColor(R.color.orangebg));
	}

	public void setButton(Button btn) {
		btn.setEnabled(false);
		btn.setBackgroundColor(getResources().getColor(R.color.lightgray));
	}

	/**
	 * Dismisses the loading dialog before the activity finishes.
	 */
	public void onBackPressed() {

		dialog.setCanceledOnTouchOutside(true);
		dialog.dismiss();
		super.onBackPressed();
	};

	/**
	 * Shows loading and requests status right away instead of waiting for the next 10-second tick;
	 * message 10, 11 or 12 stops the loading.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dialog.startLoading();
		initData();
		MobclickAgent.onResume(this);
	}

	/**
	 * Only HTTP 200 with flag 7 is parsed. Result 1 stores the new status and posts message 10,
	 * any other result posts 11 with the error object, and a non-200 code posts 12 just to stop
	 * loading. sgs is assigned before the message is posted, so the handler always reads the new
	 * value.
	 */
	@Override
	public void response(int code, String body, int flag) {

		if (code == 200) {

			switch (flag) {

			case 7:
				Type mType = new TypeToken<SingleGwstatusRev>() {
				}.getType();
				SingleGwstatusRev sgr = new Gson().fromJson(body, mType);
				if (sgr.getResult() == 1) {
					sgs = sgr.getData();
					handler.sendEmptyMessage(10);

				} else {

					Message msg = Message.obtain();
					msg.what = 11;
					msg.obj = sgr.getError();
					handler.sendMessage(msg);
				}
				break;

			default:
				break;
			}

		} else {

			handler.sendEmptyMessage(12);
		}
	}

	/**
	 * Reports the pause to the analytics agent after the framework call.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Runs the home screen: an auto-scrolling list of the newest hints from the local database, a
 * rotating pager with a weather page and two image pages, and buttons that lead to devices and
 * video recording. HTTP replies, location fixes, the weather callback and two timer tasks never
 * change views themselves; each posts a numbered message to the shared handler, which does every
 * view update on the main thread. onCreate builds the views and starts location updates, and
 * onResume logs in, may check for an update and refreshes the list. onDestroy cancels both timer
 * tasks and stops location.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.AdPagerAdapter;
import com.elvavik.zksmart.adapter.PublicAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.entity.UpdateInfo;
import com.elvavik.zksmart.entity.Weather;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.HaoServiceWeatherRev;
import com.elvavik.zksmart.rev.LoginRev;
import com.elvavik.zksmart.service.NumChangeListener;
import com.elvavik.zksmart.service.PushThread;
import com.elvavik.zksmart.utils.CheckCamera;
import com.elvavik.zksmart.utils.JsonValidator;
import com.elvavik.zksmart.utils.StringTool;
import com.elvavik.zksmart.utils.UpdateService;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.ViewPagerScroller;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements View.OnClickListener,
		HttpResponseListener,NumChangeListener,AbsListView.OnScrollListener{
	/**
	 * Set true once a weather reply with resultcode "200" arrives, after which later location
	 * fixes skip the weather request; a failed request resets it so the next fix retries.
	 */
	private boolean get = false;
	private ListView notice_list;
	private RelativeLayout entry;
	private ImageView call;
	private PublicAdapter adapter;
	private ViewPager vp_ad;
	private CirclePageIndicator nIndicator;
	private AdPagerAdapter pager_adapter;
	/**
	 * These views live inside page 0 of list_ad (the weather_local layout), not in the activity
	 * layout, and are filled only by message 16.
	 */
	private TextView temp,date,local,hint,rtemp,mWeather,wind,humidity;
	private List<View> list_ad;
	/**
	 * data holds at most the three newest hints; mData is the list the adapter reads, and it is
	 * refilled from data on every refresh.
	 */
	private List<Hint> data;
	private List<Hint> mData;
	List<Weather> weathers;
	private Timer timer;
	/**
	 * seleteNum is the list position applied by message 17, and adNum the pager page applied by
	 * message 18.
	 */
	private int seleteNum = 0;
	/**
	 * Starts above the page count of 3, so the first adTask run sees 4 > 3 and resets it to 0,
	 * showing the weather page first.
	 */
	private int adNum=4;
	private JsonValidator jsonValidator;
	private HaoServiceWeatherRev weatherRev;
	private TextView prompt;
	private Zksmart zksmart;
	private UpdateInfo info;
	private LoadingDialog dialog;
	private DBManager dbManager;
	private LocationClient mLocationClient;
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
            // Runs every 1500 ms on the Timer thread; with 3 items the counter goes 1, 2, 3, then
            // 3 becomes 4, which is over 3, so it wraps to 0.
            if(seleteNum<=adapter.getData().size()){
            	seleteNum++;
			}
			if(seleteNum>adapter.getData().size()){
				seleteNum = 0;
			}
			// Only the handler touches the list, because this code runs off the main thread.
			handler.sendEmptyMessage(17);
		}
	};
	private TimerTask adTask = new TimerTask(){

		@Override
		public void run() {
			// Runs every 7000 ms; with 3 pages adNum cycles 0, 1, 2, 3, 0, and ViewPager clamps an
			// index past the last page to the last page.
			if(adNum<=list_ad.size()){
				adNum++;
			}
			if(adNum>list_ad.size()){
				adNum = 0;
			}
			handler.sendEmptyMessage(18);
		}
		
	};
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Codes: 0 login
	 * failed, 1 hide prompt, 2 show the prompt text in obj, 3 update dialog, 5 and 10 download
	 * end, 11 progress, 16 weather, 17 list, 18 pager; any other code falls to default and does
	 * nothing.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(NoticeActivity.this, getString(R.string.NoticeActivity_Logon), Toast.LENGTH_LONG).show();
				break;
			case 1:
				prompt.setVisibility(View.GONE);
				break;
			case 2:
				String data = (String) msg.obj;
				prompt.setVisibility(View.VISIBLE);
				prompt.setText(data);
				break;
			// Reads info, so it relies on response() having filled it from an update reply before
			// sending 3.
			case 3:
				View view = getLayoutInflater().inflate(R.layout.dialog_update,null);
				TextView tv_publish = (TextView) view.findViewById(R.id.tv_publish);
				TextView tv_ver = (TextView) view.findViewById(R.id.tv_version);
				tv_publish.setText(info.getPublish());
				tv_ver.setText(info.getVersion());
				new AlertDialog.Builder(NoticeActivity.this)
				.setCancelable(false)
				.setView(view)
				.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The loading dialog is created only here, and cases 5, 10 and 11
								// use it, so they rely on this click having run first.
								if(NoticeActivity.this.dialog==null){
									NoticeActivity.this.dialog = new LoadingDialog(NoticeActivity.this);
								}
								NoticeActivity.this.dialog.setHint(getString(R.string.SettingActivity_loading));
								NoticeActivity.this.dialog.show();
								// The handler is passed in so the download can post its results
								// back into this same switch.
								UpdateService update = new UpdateService(handler, 1);
								// The server returns a path, which is joined to the API host to
								// form the download URL.
								update.downloadUpdate("http://" + URLUtil.API_HOST + "/"+info.getUrl());
							}
						})
				.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
				}).create().show();
				break;
			case 5:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(NoticeActivity.this,getString(R.string.SettingActivity_download_fail), Toast.LENGTH_LONG).show();
				break;
			case 10:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				dialog.setHint(getString(R.string.SettingActivity_updating));
				File apk = new File("sdcard/ZkSmart/file/com.elvavik.zksmart.apk");
				// The APK is installed only if hasOwnSignature accepts it; otherwise the user sees
				// the same failure toast as case 5.
				if (!SettingActivity.hasOwnSignature(NoticeActivity.this, apk)) {
					Toast.makeText(NoticeActivity.this,getString(R.string.SettingActivity_download_fail), Toast.LENGTH_LONG).show();
					break;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// 创建URI
				Uri uri = Uri.fromFile(apk);
				// 设置intent的data和Type属性。
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
				// 跳转
				startActivity(intent);
				break;
			case 11:
				dialog.setHint(getString(R.string.SettingActivity_downloaded)+msg.obj);
				break;
			case 16:
				// Fields are read from the weatherRev that the weather callback stored before
				// posting 16.
				if(weatherRev.getResult()!=null && weatherRev.getResult().getToday()!=null){
					temp.setText(weatherRev.getResult().getToday().getTemperature());
					date.setText(weatherRev.getResult().getToday().getDate_y());
					local.setText(weatherRev.getResult().getToday().getCity());
					hint.setText(getString(R.string.ActivityDevices_morning_exercise)+weatherRev.getResult().getToday().getExercise_index());
					rtemp.setText(weatherRev.getResult().getSk().getTemp()+getString(R.string.ActivityDevices_rtemp));
					mWeather.setText(weatherRev.getResult().getToday().getWeather());
					wind.setText(weatherRev.getResult().getToday().getWind());
					humidity.setText(getString(R.string.ActivityDevices_humidity)+weatherRev.getResult().getSk().getHumidity());
				}
				break;
				case 17:
					// Refresh the adapter first so setSelection works on the current contents of
					// mData.
					adapter.notifyDataSetChanged();
					notice_list.setSelection(seleteNum);
					break;
				case 18:
					vp_ad.setCurrentItem(adNum);
					break;
			default:
				break;
			}
		
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and setContentView must run
		// before initView can find its views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		zksmart = (Zksmart)getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_notice);
		dbManager = new DBManager(this);
		info = new UpdateInfo();
		weathers = dbManager.getWeather();
		initView();
		// Location starts after initView because the listener posts messages 1 and 2, which use
		// prompt.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		mLocationClient.start();
	}
	private void initRequest(){
		// Login and the update check run only once the gw_mac preferences hold a phoneMac.
		SharedPreferences share = getSharedPreferences("gw_mac",Context.MODE_PRIVATE);
		if(share.contains("phoneMac")){
			ConnetionTools con = ConnetionTools.instean(this);
			con.setListener(this);
			con.login(Zksmart.zksmart.getPhoneMac(), this);
/*			============================更新===============================*/
			if (" ".equals(Zksmart.zksmart.getShareVlues("upDate")) || (Zksmart.zksmart.getShareVlues("upDate"))==null){
				con.update("android", Zksmart.zksmart.getPhoneMac());
				Zksmart.zksmart.editShare("upDate", "1");
			}
		}

	}
	private void initView(){
		jsonValidator = new JsonValidator();
		notice_list = (ListView) findViewById(R.id.notice_list);
		vp_ad = (ViewPager) findViewById(R.id.vp_ad);
		list_ad = new ArrayList<View>();
		// Page order matters: index 0 is the weather page whose views are looked up below, and
		// indexes 1 and 2 are the image pages.
		list_ad.add(getLayoutInflater().inflate(R.layout.weather_local, null));
		list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));
		list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));
		list_ad.get(1).setBackgroundResource(R.drawable.ad_01);
		list_ad.get(2).setBackgroundResource(R.drawable.ad_02);
		data = new ArrayList<Hint>();
		mData = new ArrayList<Hint>();
		// The adapter shares mData, so notifyNum changes what it shows by editing that list in
		// place.
		adapter = new PublicAdapter(this, mData);
		notice_list.setAdapter(adapter);
		notice_list.setOnScrollListener(this);//实现滑动循环
		//======================数据改变监听=========================
		notifyNum();
		timer = new Timer();
		// The first run is due at once, then every 1500 ms.
		timer.schedule(task, Calendar.getInstance().getTime(), 1500);
		entry = (RelativeLayout) findViewById(R.id.entry);
		prompt = (TextView) findViewById(R.id.prompt);
		call= (ImageView) findViewById(R.id.emergencycall);
		notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
						Intent intent = new Intent(NoticeActivity.this,MsgActivity.class);
						startActivity(intent);
			}
		});
		entry.setOnClickListener(this);
		call.setOnClickListener(this);
		temp = (TextView) list_ad.get(0).findViewById(R.id.temp);
		date = (TextView) list_ad.get(0).findViewById(R.id.date);
		local = (TextView) list_ad.get(0).findViewById(R.id.local);
		hint = (TextView) list_ad.get(0).findViewById(R.id.wea_hint);
		rtemp = (TextView) list_ad.get(0).findViewById(R.id.rtemp);
		mWeather = (TextView) list_ad.get(0).findViewById(R.id.weather);
		wind = (TextView) list_ad.get(0).findViewById(R.id.wind);
		humidity = (TextView) list_ad.get(0).findViewById(R.id.humidity);
		pager_adapter = new AdPagerAdapter(list_ad);
		vp_ad.setAdapter(pager_adapter);
		//===============================动画===============================
		ViewPagerScroller scroller = new ViewPagerScroller(this);  
        // Each page change animates over 1200 ms, well inside the 7000 ms rotation period.
        scroller.setScrollDuration(1200);  
        scroller.initViewPagerScroll(vp_ad);
        timer.schedule(adTask, Calendar.getInstance().getTime(), 7000);
        //==================================================================
		nIndicator = (CirclePageIndicator) findViewById(R.id.n_indicator);
		nIndicator.setViewPager(vp_ad);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notice, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Tapping an item in the list goes to MsgActivity through the item listener; this case
		// covers clicks on the entry view.
		switch (v.getId()) {
		case R.id.entry:
		case R.id.notice_list:
			Intent intent = new Intent(NoticeActivity.this,ActivityDevices.class);
			startActivity(intent);
			break;
		case R.id.emergencycall:
			// The camera path only opens once a SID has been stored, which happens after a
			// successful login reply; a missing camera and a missing permission show the same
			// toast.
			if(Zksmart.zksmart.getShareVlues("SID")!=null){
				CheckCamera check = new CheckCamera(this);
				if(check.isCameraCanUse()){
					if(!check.isPermission()){
						Toast.makeText(NoticeActivity.this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
						break;
					}
					intent = new Intent(NoticeActivity.this,MediaRecorderActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(NoticeActivity.this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void response(int code, String body, int flag) {
		// Any status other than 200 shows the network error text in the prompt bar, whatever the
		// flag.
		if(code==200){
			// Flag 2 is parsed as a login reply and flag 27 as an update reply; any other flag
			// posts 13, which the handler ignores.
			if(flag==2){
				Gson gson = new Gson();
				Type type = new TypeToken<LoginRev>() {}.getType();
				LoginRev login = gson.fromJson(body, type);
				if(login.getResult()==1){
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// The returned SID is stored so that later screens and the emergency-call
					// check can use it.
					Zksmart.zksmart.editShare("SID", login.getData().getSid());
					 if(Zksmart.zksmart.getShareVlues("gwflag")!=null){
							handler.sendEmptyMessage(1);
					 }
				}else{
					handler.sendEmptyMessage(0);
				}
			}else if(flag==27){
				try {
					JSONObject jobj = new JSONObject(body);
					info.setResult(jobj.getInt("result"));
					if(info.getResult()==1){
						JSONObject json = new JSONObject(jobj.getString("data"));
		    			info.setUrl(json.getString("url"));
		    			info.setPublish(json.getString("publish"));
		    			info.setVersion(json.getString("version"));
		    			// A version that contains a dot is never treated as newer. For a number,
		    			// an installed code of 5 against "7" posts 3 and shows the dialog, while
		    			// "5" posts 13 and nothing appears.
		    			if(info.getVersion().contains(".")){
		    				handler.sendEmptyMessage(13);
		    			} else {
		    				int newVersionCode = Integer.parseInt(info.getVersion());
		    				if(StringTool.getVersionCode(this)<newVersionCode){
		    					handler.sendEmptyMessage(3);
		    				} else {
		    					handler.sendEmptyMessage(13);
		    				}
		    			}
					} else {
						handler.sendEmptyMessage(13);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(13);
					e.printStackTrace();
				}
			}else{
				handler.sendEmptyMessage(13);
			}
		}else{
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = getString(R.string.MainActivity_netword_exception);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onBackPressed() {
		// Exiting needs a confirmation; a null listener on cancel just closes the dialog.
		View view = getLayoutInflater().inflate(R.layout.dialog_hint,null);
		TextView t = (TextView) view.findViewById(R.id.dialog_hint);
		t.setText(getString(R.string.NoticeActivity_exit));
		new AlertDialog.Builder(NoticeActivity.this)
		.setCancelable(false)
		.setView(view)
		.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						NoticeActivity.super.onBackPressed();
						// upDate is cleared so the next launch checks for updates again.
						zksmart.editShare("upDate", null);
						zksmart.cancel();
					}
				})
		.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null)
		.create().show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume logs in again, registers this screen as the push thread's listener so new
		// hints call notifyNum, and reloads the list.
		initRequest();
		PushThread.setListenerNotice(this);
		notifyNum();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent intent = new Intent();
		intent.setAction("com.elvavik.zksmart.service.pushService");
		// The service is started by action, and the package is set so only this app's service can
		// match the intent, as newer Android versions require for service intents.
		intent.setPackage(getPackageName());
		this.startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the two tasks are cancelled here, which stops them posting to the handler after the
		// activity is gone.
		adTask.cancel();
		task.cancel();
		mLocationClient.stop();
	}


    /*===============================监听类======================================*/
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println("这里是天气定位："+location.getLatitude() + "  " + location.getLongitude());
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Every fix saves the coordinates as strings in shared preferences.
			Zksmart.zksmart.editShare("latitude", String.valueOf(lat));
			Zksmart.zksmart.editShare("longtitude", String.valueOf(lng));
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// When the app reports the network is up, a new thread hides the prompt bar through
			// message 1; otherwise the prompt shows the string resource text.
			if (Zksmart.zksmart.getNetState()) {
				thread.start();
			} else {
				Message msg = Message.obtain();
				msg.obj = getString(R.string.Invasion_infrared_low);
				msg.what = 2;
				handler.sendMessage(msg);
			}
			// Weather is requested only for positive coordinates and only until one reply has
			// succeeded.
			if(lat>0 && lng>0 && !get){
			Parameters parameters = new Parameters();
			parameters.add("lon", lng);
			parameters.add("lat", lat);
			parameters.add("dtype", "json");
			JuheData.executeWithAPI(NoticeActivity.this, 39, "http://" + URLUtil.JUHE_HOST + "/weather/geo", "get", parameters, new DataCallBack() {

				@Override
				public void onSuccess(int statusCode, String responseString) {
					Log.e("json", responseString);
					Gson gson = new Gson();
					Type type = new TypeToken<HaoServiceWeatherRev>() {}.getType();
					// The reply is checked as JSON before Gson parses it; only resultcode "200"
					// sets get and posts 16.
					if(jsonValidator.validate(responseString)){
						weatherRev = gson.fromJson(responseString, type);
						if(weatherRev != null && weatherRev.getResultcode() !=null && weatherRev.getResultcode().equals("200")){
							get = true;
							handler.sendEmptyMessage(16);
						}
					}
				}
				
				@Override
				public void onFinish() {
				}
				
				@Override
				public void onFailure(int statusCode, String responseString, Throwable throwable) {
					get = false;
				}
			});
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
		
	}
	
	@Override
	public void notifyNum() {
		// the push thread calls this too; the lists are the adapter's: change them on the UI thread
		runOnUiThread(new Runnable() { public void run() {
		// Hints come newest first, and only the first three are kept: five stored hints give
		// three, and two give both.
		List<Hint> list = dbManager.getHintsDesc();
		data.clear();
		if(list.size()<3){
			for (int i = 0; i < list.size(); i++) {
				data.add(list.get(i));
			}
		}else{
			for (int i = 0; i < 3; i++) {
				data.add(list.get(i));
			}
		}

		// mData is changed in place rather than replaced, because the adapter holds this same
		// list.
		mData.clear();
		mData.addAll(data);
		handler.sendEmptyMessage(17);
		}});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This keeps the list looping. With 3 hints, a first visible item of 1 jumps to position
		// 5, and near the end the list jumps back by 3 positions.
		if(firstVisibleItem<=2){
			notice_list.setSelection(data.size()+2);
		}else if((firstVisibleItem+visibleItemCount)>adapter.getCount()-2){
			notice_list.setSelection(firstVisibleItem-data.size());
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume so each visit is timed.
		MobclickAgent.onPause(this);
	}
}

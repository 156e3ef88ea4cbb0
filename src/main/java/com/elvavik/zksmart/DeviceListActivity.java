/*
 * Home screen that lists the user's gateways under a rotating banner whose first page shows the
 * weather. On creation it builds the views, asks the connection helper for the device list and the
 * notices using the stored SID, and starts a location client. The location callback fetches
 * weather JSON on a background thread and posts it to the handler. Server replies arrive in
 * response(), which stores gateways and notices in the local database and posts numbered messages
 * to the handler, which updates the views. When a request fails, both lists are reloaded from the
 * database instead.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.AdPagerAdapter;
import com.elvavik.zksmart.adapter.DeviceAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.GWList;
import com.elvavik.zksmart.entity.Notice;
import com.elvavik.zksmart.entity.Weather;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.GWListRev;
import com.elvavik.zksmart.rev.NoticeRev;
import com.elvavik.zksmart.service.NumChangeListener;
import com.elvavik.zksmart.service.PushThread;
import com.elvavik.zksmart.utils.WeatherAnalyze;
import com.elvavik.zksmart.view.ViewPagerScroller;
import com.elvavik.zksmart.view.XListView;
import com.elvavik.zksmart.view.XListView.IXListViewListener;
import com.elvavik.zksmart.view.ZTextView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DeviceListActivity extends Activity implements OnTouchListener,HttpResponseListener, IXListViewListener,NumChangeListener {
	private final String TAG = "DeviceList";
	private LinearLayout device, msg, setting;
	private TextView dev_txt, msg_txt, set_txt,temp,date,hint,local;
	private ImageView dev_img, msg_img, set_img;
	private List<View> list_ad;
	private XListView device_list;
	private AdPagerAdapter pager_adapter;
	private DeviceAdapter adapter;
	private List<GWList> data;
	private ZTextView notice;
	private Editor editor;
	private SharedPreferences preferences;
	private CirclePageIndicator dIndicator;
	private ViewPager vp_ad;
	/**
	 * Index of the banner page to show next. It starts above the page count, so the first timer
	 * tick resets it to 0. With three pages the values run 0, 1, 2, 3, 0 and so on.
	 */
	private int adNum = 4;
	private Timer timer;
	private DBManager dbManager;
	private LocationClient mLocationClient;
	private Weather weather;
	List<Weather> weathers;
	/**
	 * Runs on the timer thread, so it only moves the counter and posts message 11; the pager
	 * itself is changed in the handler.
	 */
	private TimerTask adTask = new TimerTask() {

		@Override
		public void run() {
			if (adNum <= list_ad.size())
				adNum++;
			if (adNum > list_ad.size()) {
				adNum = 0;
			}
			handler.sendEmptyMessage(11);
		}
	};
	/**
	 * Message codes: 1 is a weather JSON string, 2 and 7 refresh the list, 3 builds the notice
	 * ticker, 4 runs loadData, 5 rebuilds the adapter, 6 builds the ticker and refreshes, 11 turns
	 * the banner.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("handler :"+msg.obj);
				//数据分析
				if(msg!=null){
					if(msg.obj!=null){
					try {
						// The weather table is emptied before parsing, so after the insert below
						// it holds only the newest row.
						dbManager.clearTable("weather");
						// Expected shape: an object with "date" and a "results" array. Its first
						// entry holds "currentCity", "pm25" and a "weather_data" array, whose
						// first entry holds "temperature" and "date". A missing key throws
						// JSONException, which is caught below, and any views already set keep
						// their new text.
						JSONObject jo = new JSONObject(msg.obj.toString());
						String dateStr = jo.getString("date");
						weather.setDate(dateStr);
						date.setText(dateStr);
						JSONArray resultsArr = jo.getJSONArray("results");
						JSONObject resultsObj = resultsArr.getJSONObject(0);
						String city = resultsObj.getString("currentCity");
						local.setText(city);
						weather.setLocal(city);
						String pm25Str = resultsObj.getString("pm25");
						WeatherAnalyze wa = new WeatherAnalyze();
						weather.setHint(wa.pm25Analyze(pm25Str));
						weather.setPm25(pm25Str);
						hint.setText(weather.getHint());
						JSONArray weatherArr = resultsObj.getJSONArray("weather_data");
						// This local shadows the weather field, so the field is reached through
						// DeviceListActivity.this from here on.
						JSONObject weather = weatherArr.getJSONObject(0);
						String tempcstr = weather.getString("temperature");
						DeviceListActivity.this.weather.setTempc(tempcstr);
						String tempstr = weather.getString("date");
						
						// When the temperature text contains "C", the shown temperature is cut
						// from the entry's date string instead: from one past the marker's index
						// up to, but not including, the last character. If the marker is absent,
						// indexOf gives -1 and the cut starts at 0.
						if(tempcstr.contains("C")){
							System.out.println(tempstr.indexOf("\ufffd\ufffd"));
							temp.setText(tempstr.substring(tempstr.indexOf("\ufffd\ufffd")+1, tempstr.length()-1));
							DeviceListActivity.this.weather.setTemp(temp.getText().toString());
						}else{
							temp.setText(tempcstr);
							DeviceListActivity.this.weather.setTemp(tempcstr);
						}
						dbManager.insertWeather(DeviceListActivity.this.weather);
						// The list is reloaded so that setWeather below shows the row just stored.
						weathers = dbManager.getWeather();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				}
				// This also runs when obj is null or parsing failed, so the last stored weather is
				// shown in that case.
				setWeather();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 3:
				noticeData();
				break;
			case 4:
				loadData(msg.obj);
				adapter.notifyDataSetChanged();
				break;
			// data may have been reassigned to a new list from the database, while the old adapter
			// still holds the previous list. A fresh adapter is therefore built on the current
			// data.
			case 5:
				setNotice();
				adapter.notifyDataSetChanged();
				adapter = null;
				adapter = new DeviceAdapter(DeviceListActivity.this, data,
						R.layout.device_list);
				device_list.setAdapter(adapter);
				break;
			case 6:
				noticeData();
				adapter.notifyDataSetChanged();
				break;
			case 7:
				adapter.notifyDataSetChanged();
				break;
			case 11:
				vp_ad.setCurrentItem(adNum);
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
		Zksmart zs = (Zksmart) getApplication();
		zs.addActivitys(this);
		setContentView(R.layout.activity_device_list);
		dbManager = new DBManager(this);
		weather = new Weather();
		// Cached weather is loaded before the views exist, so setWeather can show it as soon as
		// message 1 arrives.
		weathers = dbManager.getWeather();
		// Failures in view setup and the first requests are caught, so the activity still opens.
		try {
			initView();
		} catch (Exception e) {
		  adapter.notifyDataSetChanged();
		}
		
		try {
			initData();
		} catch (Exception e) {
			adapter.notifyDataSetChanged();
		}
		// The location client starts last, because its listener uses the handler and the weather
		// views set up above.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the banner task from posting to the handler after the
		// activity is gone.
		timer.cancel();
		mLocationClient.stop();
	}

	private void initView() {
		// This preference file keeps the id of the gateway that was last opened.
		preferences = this.getSharedPreferences("GWid", MODE_PRIVATE);
		editor = preferences.edit();
		vp_ad = (ViewPager) findViewById(R.id.vp_ad_dev);
		dIndicator = (CirclePageIndicator) findViewById(R.id.d_indicator);
		list_ad = new ArrayList<View>();
		// Page 0 is the weather view; pages 1 and 2 are image banners.
		list_ad.add(getLayoutInflater().inflate(R.layout.weather_local, null));
		list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));
		list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));
		list_ad.get(1).setBackgroundResource(R.drawable.ad_01);
		list_ad.get(2).setBackgroundResource(R.drawable.ad_02);
		timer = new Timer();
		device = (LinearLayout) findViewById(R.id.adddevice);
		msg = (LinearLayout) findViewById(R.id.msg);
		setting = (LinearLayout) findViewById(R.id.setting_nav);
		dev_txt = (TextView) findViewById(R.id.device_txt);
		msg_txt = (TextView) findViewById(R.id.msg_txt);
		set_txt = (TextView) findViewById(R.id.setting_nav_txt);
		dev_img = (ImageView) findViewById(R.id.device_img);
		msg_img = (ImageView) findViewById(R.id.msg_img);
		set_img = (ImageView) findViewById(R.id.setting_nav_img);
		// The weather text views live inside page 0's inflated layout, not the activity layout, so
		// they are looked up there.
		temp = (TextView) list_ad.get(0).findViewById(R.id.temp);
		date = (TextView) list_ad.get(0).findViewById(R.id.date);
		local = (TextView) list_ad.get(0).findViewById(R.id.local);
		hint = (TextView) list_ad.get(0).findViewById(R.id.wea_hint);
		
		
		pager_adapter = new AdPagerAdapter(list_ad);
		vp_ad.setAdapter(pager_adapter);
		ViewPagerScroller scroller = new ViewPagerScroller(this);
		scroller.setScrollDuration(1200);
		scroller.initViewPagerScroll(vp_ad);
		
		// The first tick runs at once, then one runs every 7000 ms; each scroll takes 1200 ms, as
		// set above.
		timer.schedule(adTask, Calendar.getInstance().getTime(),7000);
		dIndicator.setViewPager(vp_ad);
		device.setOnTouchListener(this);
		msg.setOnTouchListener(this);
		setting.setOnTouchListener(this);
		device_list = (XListView) findViewById(R.id.device_list);
		device_list.setXListViewListener(this);
		device_list.setPullLoadEnable(true);
		data = new ArrayList<GWList>();
		adapter = new DeviceAdapter(this, data, R.layout.device_list);
		device_list.setAdapter(adapter);
		device_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					GWList g = (GWList)parent.getAdapter().getItem(position);
					Intent intent = new Intent(DeviceListActivity.this,
							HomesDetailActivity.class);
					Bundle bundle = new Bundle();
					// The selected gateway's id is written to the "GWid" preferences and to the
					// application's shared values, and it is also passed in the extras with the
					// name and effective date.
					editor.putString("gwid", String.valueOf(g.getId()));
					editor.commit();
					bundle.putString("gwid", String.valueOf(g.getId()));
					bundle.putString("name", g.getDevicename());
					bundle.putString("effective", g.getEffectivedata());
					Zksmart.zksmart.editShare("gwid", String.valueOf(g.getId()));
					Zksmart.zksmart.editShare("gwMac", g.getGwmac());
					Zksmart.zksmart.editShare("isHost", g.getIsHost());
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
				  adapter.notifyDataSetChanged();
				}
			}
		});
		notice = (ZTextView) findViewById(R.id.notice);
		notice.setText("");
		notice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceListActivity.this,
						NoticeDetailListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// The results come back through response(), which treats flag 5 as a device list body and
		// flag 3 as a notice body.
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(DeviceListActivity.this);
		con.listDevice(Zksmart.zksmart.getShareVlues("SID"));
		con.notice(Zksmart.zksmart.getShareVlues("SID"), "0", "0");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.device_list, menu);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The first switch picks the label and the layout of the touched tab. A press highlights
		// it, and a release restores the colours and opens that tab's screen. Returning true
		// consumes every event.
		TextView taget_txt = null;
		LinearLayout taget_layout = null;
		switch (v.getId()) {
		case R.id.adddevice:
			taget_txt = dev_txt;
			taget_layout = device;
			break;
		case R.id.msg:
			taget_txt = msg_txt;
			taget_layout = msg;
			break;
		case R.id.setting_nav:
			taget_layout = setting;
			taget_txt = set_txt;
			break;
		default:
			break;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			taget_layout.setBackgroundColor(this.getResources().getColor(
					R.color.orangebg));
			taget_txt.setTextColor(this.getResources().getColor(R.color.white));
			switch (v.getId()) {
			case R.id.adddevice:
				dev_img.setImageResource(R.drawable.device_a);
				break;
			case R.id.msg:
				msg_img.setImageResource(R.drawable.msg_a);
				break;
			case R.id.setting_nav:
				set_img.setImageResource(R.drawable.setting_nav_a);
				break;

			}
			break;
		case MotionEvent.ACTION_UP:
			taget_layout.setBackgroundColor(this.getResources().getColor(
					R.color.smallgray));
			taget_txt.setTextColor(this.getResources().getColor(R.color.black));
			switch (v.getId()) {
			case R.id.adddevice:
				dev_img.setImageResource(R.drawable.device);
				Intent intent = new Intent(this, SelectIdentityActivity.class);
				startActivity(intent);
				break;
			case R.id.msg:
				msg_img.setImageResource(R.drawable.msg);
				Intent intent_msg = new Intent(this, MsgActivity.class);
				startActivity(intent_msg);
				break;
			case R.id.setting_nav:
				set_img.setImageResource(R.drawable.setting_nav);
				Intent intent_setting = new Intent(this, SettingActivity.class);
				startActivity(intent_setting);
				Log.i(TAG,"\ufffd\ufffd\ufffd\ufffd");
				break;
			}
			break;
		default:
			break;
		}

		return true;
	}
	
	
	/**
	 * The city argument goes into the query unencoded; the location listener passes "lng,lat". The
	 * body is read line by line as UTF-8 and joined without separators. Any exception while
	 * connecting or reading is printed, and null is returned if the buffer was never created. The
	 * call blocks, so it runs off the main thread.
	 */
	public String GetJSONCode(String city) throws UnsupportedEncodingException{
		String requestUrl = URLUtil.WEATHER_URL + "?location="+city+"&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE;com.elvavik.zksmart";
		StringBuffer buffer = null;
		try {
            URL url = new URL(requestUrl);
            HttpURLConnection httpUrlConn = (HttpURLConnection) url
                    .openConnection();
            httpUrlConn.setDoInput(true);
            httpUrlConn.setRequestMethod("GET");
            // 将返回的输入流转换成字符串
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            buffer = new StringBuffer();
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            httpUrlConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer != null ? buffer.toString() : null;
	}

	/**
	 * The argument is not used; this only refreshes the list.
	 */
	private void loadData(Object obj) {
		adapter.notifyDataSetChanged();
	}

	// 滚动公告
	private void noticeData() {

		// Joins at most the first three titles, each followed by four spaces. For example, titles
		// A, B, C, D give "A    B    C    ". When the result is empty, the newest stored notice is
		// shown instead.
		StringBuffer buffer = new StringBuffer();
		if (list.size() >= 3) {
			buffer.append((list.get(0).getTitle()));
			buffer.append("    ");
			buffer.append((list.get(1).getTitle()));
			buffer.append("    ");
			buffer.append((list.get(2).getTitle()));
			buffer.append("    ");
		} else {
			for (Notice n : list) {
				buffer.append((n.getTitle()));
				buffer.append("    ");
			}
		}
		notice.setText(buffer);
		if ("".equals(notice.getText().toString())) {
			setNotice();
		}
	}

	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			if (flag == 5) {
				Log.i(TAG, body);
				Type type = new TypeToken<GWListRev>() {
				}.getType();
				final GWListRev gw = new Gson().fromJson(body, type);
				if (gw.getResult() == 1) {
					// the list is the adapter's: change it on the UI thread
					runOnUiThread(new Runnable() { public void run() {
					data.clear();
					// The cleared list is refreshed at once. The refilled list follows with
					// message 4 once every gateway has been stored and added.
					handler.sendEmptyMessage(7);
					for (GWList g : gw.getData()) {
						dbManager.insertGWDevice(g);
						data.add(g);
					}
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = gw.getData();
					handler.sendMessage(msg);
					}});
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = gw.getError();
					// On a failed result, data points to a new list loaded from the database.
					// Message 5 then builds an adapter on that list.
					data = dbManager.getGWDLists();
					handler.sendMessage(msg);
					handler.sendEmptyMessage(5);

				}
			} else if (flag == 3) {
				Type type = new TypeToken<NoticeRev>() {
				}.getType();
				NoticeRev noticeRev = new Gson().fromJson(body, type);
				if (noticeRev.getResult() == 1) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = noticeRev.getData();
					// The notice list is replaced by the server's notices, and each one is stored.
					// Message 3 then builds the ticker from this list.
					list = noticeRev.getData().getData();
					for (Notice n : list) {
						dbManager.insertNotice(n);
					}
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = noticeRev.getError();
					handler.sendMessage(msg);
					list = dbManager.getNotices();
					handler.sendEmptyMessage(6);
				}
			}

		} else {
			list = dbManager.getNotices();
			data = dbManager.getGWDLists();
			handler.sendEmptyMessage(5);
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Notices shown in the ticker. They are replaced in response() and read by noticeData().
	 */
	private List<Notice> list = new ArrayList<Notice>();

	/**
	 * Ends the pull-to-refresh and load-more indicators and stamps the current time as HH:mm:ss.
	 * It runs right after the requests are sent, not when their replies arrive.
	 */
	private void onLoad() {
		device_list.stopRefresh();
		device_list.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		device_list.setRefreshTime(format.format(date));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		try {
			initData();
			onLoad();
		} catch (Exception e) {
	      adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			initData();
			onLoad();
		} catch (Exception e) {
		  adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onRestart() {
		// The ticker and the alarm counts are refreshed from the database whenever the screen
		// comes back.
		setNotice();
		notifyNum();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		setNotice();

		// Registers this activity with the push thread as its gateway list listener, so notifyNum
		// can be called from there.
		PushThread.setListenerGWList(this);
		notifyNum();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void setNotice() {
		List<Notice> notices = dbManager.getNotices();
		// The newest notice is taken to be the last row the database returns; with no rows the
		// ticker keeps its text.
		if (notices.size() > 0)
			notice.setText(notices.get(notices.size() - 1).getTitle());
	}

	@Override
	public void notifyNum() {
		String[] args = new String[1];
		for (int i = 0; i < data.size(); i++) {
			args[0] = "" + data.get(i).getId();
			data.get(i).setAlarmnum(""+dbManager.getWarningsByArgs(args).size());
		}
		handler.sendEmptyMessage(5);
	}

	private void setWeather(){
		// Shows the last stored weather row. When none exists, the views keep their current text.
		if(weathers.size()>0){
			Weather w = weathers.get(weathers.size()-1);
			temp.setText(w.getTemp());
			date.setText(w.getDate());
			local.setText(w.getLocal());
			hint.setText(w.getHint());
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
		System.out.println("锟斤拷锟斤拷锟斤拷锟斤拷锟斤拷锟斤拷位锟斤拷"+location.getLatitude()+"  "+location.getLongitude());
			
			// Latitude and longitude are copied into finals for the thread. The query sends
			// longitude first, then latitude.
			final double lat = location.getLatitude();
			final double lng = location.getLongitude();
			// The weather request runs on its own thread because GetJSONCode blocks. A null result
			// is still posted, and the handler then falls back to the cached weather.
			new Thread(new Runnable() {
				
				@Override
				public void run() { 
					String result;
					try {
					    result = GetJSONCode(lng+","+lat);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Point-of-interest results are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}

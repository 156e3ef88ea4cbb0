/*
 * Shows the devices of one type under a gateway in a grid, each with an alarm count, and opens the
 * warning record screen when a device is tapped. onCreate reads type, gwid, name and deviceno from
 * the intent, builds the views and asks the server for the device list. response saves each
 * returned device to the database and to the shared data list; when the request fails it uses
 * dbManager.getDevices() instead. setNum and notifyNum fill each device's count, and every grid
 * change goes through the handler. onResume registers this activity with PushThread and refreshes
 * the counts.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.HomeDeviceTypeAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Device;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.DeviceList;
import com.elvavik.zksmart.service.NumChangeListener;
import com.elvavik.zksmart.service.PushThread;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * 门外设备管理 智能报警器，钥匙扣
 * 
 **/
public class FamailyDoorActivity extends Activity implements
		HttpResponseListener, NumChangeListener {
	private DBManager dbManager;
	/**
	 * The list given to every HomeDeviceTypeAdapter built here, so the grid changes by changing
	 * this list and then notifying or replacing the adapter.
	 */
	private List<Device> data;
	private String type;
	private String gwid;
	private String name;
	private String deviceno;

	/**
	 * Static, so each new instance of this activity overwrites the adapter stored by an earlier
	 * one; the handler's default case also replaces it.
	 */
	public static HomeDeviceTypeAdapter hdta;
	private GridView device;
	private int imgId;
	private Titlebar titlebar;

	private Button buy;
	private LoadingDialog dialog;

    /**
     * Opened on the "GWid" preference file; setNum and notifyNum take their "gwid" and "deviceno"
     * keys from it, not from the intent extras.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_famaily_door);
		dialog = new LoadingDialog(this);
		dialog.startLoading();
		data = new ArrayList<Device>();
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("type") != null) {
			type = getIntent().getExtras().getString("type");
			gwid = getIntent().getExtras().getString("gwid");
			name = getIntent().getExtras().getString("name");
			deviceno=getIntent().getExtras().getString("deviceno");
		}
		// initView must run before initData: it creates dbManager, preferences and the adapter
		// that response and setNum use.
		initView();
		initData(type);
	}

	private void initData(String type) {
		ConnetionTools tools = ConnetionTools.instean(this);
		tools.setListener(this);
		// 获取报警器或者报警钥匙扣
		tools.listDeviceBelow(
				Zksmart.zksmart.getShareVlues("SID"), gwid, type);
	}

	private void initView() {
        preferences = getSharedPreferences("GWid",MODE_PRIVATE);
        editor = preferences.edit();
		buy = (Button) findViewById(R.id.buy);
        titlebar = (Titlebar) findViewById(R.id.famaily_title);
		titlebar.setTitle(name);
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
        buy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // Ids 0 to 7 open ShopActivity and show the product introduction text with the id
                // appended, so id 3 gives that text followed by "3"; any other id does nothing.
                int id = getIntent().getExtras().getInt("id");
                switch (id){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        Intent intent = new Intent(FamailyDoorActivity.this, ShopActivity.class);
                        FamailyDoorActivity.this.startActivity(intent);
                        Toast.makeText(FamailyDoorActivity.this,FamailyDoorActivity.this.getString(R.string.FamailyDoorActivity_product_introduction)+id,Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
		dbManager = new DBManager(this);
		device = (GridView) findViewById(R.id.dev_type);
		hdta = new HomeDeviceTypeAdapter(this, data,deviceno);
		device.setAdapter(hdta);
		device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Device mDevice = (Device) parent.getAdapter().getItem(position);
				//点击了查看，就设置该设备的已看、未看状态为0
				dbManager.deleteWaringById(gwid, type,
						mDevice.getDeviceid());
				mDevice.setDevicealarmnum("0");
				handler.sendEmptyMessage(2);
				Intent intent = new Intent(FamailyDoorActivity.this,
						WaringRecordActivity.class);
				Bundle b = new Bundle();
				b.putString("gwid", gwid);
				b.putString("type", type);
				intent.putExtras(b);
				startActivity(intent);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.famaily_door, menu);
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RemainTools.showToast(FamailyDoorActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case 2:
				hdta.notifyDataSetChanged();
				dialog.stopLoading();
				break;
			default:
				// Any other what, such as the 3 sent by notifyNum, replaces the grid adapter with
				// a new one over the same data list instead of notifying the old one.
				hdta = null;
				hdta = new HomeDeviceTypeAdapter(FamailyDoorActivity.this,
						data,deviceno);
				device.setAdapter(hdta);
				break;
			}
		}

	};

	@Override
	public void response(int httpcode, String body, int flag) {
		if(httpcode==200){
			// Only the device-list reply, flag 14, is handled; a 200 with another flag sends no
			// message, so the loading dialog is not stopped by it.
			if (flag == 14) {
				Log.i("LISTDEV_BELOW_FLAG", body);
				Type type = new TypeToken<DeviceList>() {
				}.getType();
				DeviceList deviceList = new Gson().fromJson(body, type);
				if (deviceList.getResult() == 1) {
					// Returned devices are saved and appended to data without clearing it first,
					// and counts are computed before message 2 redraws the grid and stops the
					// dialog.
					for (Device d : deviceList.getData()) {
						dbManager.insertDevice(d);
						data.add(d);
					}
					setNum();
					handler.sendEmptyMessage(2);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = deviceList.getError();
					handler.sendMessage(msg);
					data.clear();
					data.addAll(dbManager.getDevices());
					setNum();
					handler.sendEmptyMessage(2);
				}
			}
		}else{
			// Any non-200 status takes the same database fallback, but without a toast.
			data.clear();
			data.addAll(dbManager.getDevices());
			setNum();
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// After a restart the counts are computed here and again in onResume.
		notifyNum();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		PushThread.setListenerFamilyDoor(this);
		notifyNum();
		super.onResume();
        MobclickAgent.onResume(this);
	}

	/**
	 * 通知刷新报警记录数
	 */
	@Override
	public void notifyNum() {
		// Each count is the number of rows getWarningsByArgs returns for gwid, deviceno and
		// deviceid, with "0" for a missing preference; for example, 4 rows give "4".
		String args[] = new String[3];
		args[0] = preferences.getString("gwid", "0");
        args[1] = preferences.getString("deviceno", "0");
		for (int i = 0; i < data.size(); i++) {
			args[2] = data.get(i).getDeviceid();
			data.get(i).setDevicealarmnum(
					dbManager.getWarningsByArgs(args).size() + "");
		}
		// Message 3 falls to the handler's default case, which rebuilds the adapter.
		handler.sendEmptyMessage(3);
	}

	/**
	 * Computes the same counts as notifyNum but sends no message; response sends message 2 itself
	 * after calling it.
	 */
	private void setNum() {
		String args[] = new String[3];
		args[0] = preferences.getString("gwid", "0");
        args[1] = preferences.getString("deviceno", "0");
		for (int i = 0; i < data.size(); i++) {
			args[2] = data.get(i).getDeviceid();
			data.get(i).setDevicealarmnum(
					dbManager.getWarningsByArgs(args).size() + "");
		}
	}
}

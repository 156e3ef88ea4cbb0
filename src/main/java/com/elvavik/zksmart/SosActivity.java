/*
 * Emergency screen that turns a shake into a recording request. On resume, the accelerometer
 * listener is registered only when an SID value is stored and the camera checks pass. A strong
 * reading vibrates the phone, unregisters the listener and posts SENSOR_SHAKE to handler, which
 * opens MediaRecorderActivity with the gwid this screen was started with. onPause unregisters the
 * listener, so listening only happens while the screen is in front.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.elvavik.zksmart.utils.CheckCamera;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

public class SosActivity extends Activity {
	private final String TAG = "sos";
	private Titlebar titlebar;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private String gwid;
	private final int SENSOR_SHAKE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_sos);
		// gwid stays null if the intent lacks the extra, and that null is then forwarded to the
		// recorder.
		if (getIntent() != null && getIntent().getStringExtra("gwid") != null) {
			gwid = getIntent().getStringExtra("gwid");
		}
		initView();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.sos_title);
		titlebar.setTitle(getString(R.string.HomesDetailActivity_emergency_for_help));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sos, menu);
		return true;
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;

			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Accelerometer values are in m/s², so a phone at rest reads about 9.8 on one axis and
			// stays below 19; only a jolt past 19 on a single axis counts as a shake.
			int medumValue = 19;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {

				vibrator.vibrate(100);
				// 一次摇动只启动一次录像; onResume 时重新注册
				sensorManager.unregisterListener(this);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				Intent intent = new Intent(SosActivity.this,
						MediaRecorderActivity.class);
				intent.putExtra("gwid", gwid);
				startActivity(intent);
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		// Without a stored SID the listener is never registered, so shaking does nothing; both
		// camera checks show the same no-permission toast when they fail.
		if (Zksmart.zksmart.getShareVlues("SID")!=null) {
			CheckCamera check=new CheckCamera(this);
			if (!check.isCameraCanUse()) {
				Toast.makeText(this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
			}else if (!check.isPermission()) {
				Toast.makeText(this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
			}else {
				if (sensorManager != null) {
					sensorManager.registerListener(sensorEventListener,
							sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the registration in onResume, so a shake can only fire while this screen is
		// resumed.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
}

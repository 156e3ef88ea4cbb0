/*
 * Records a short video clip with the device camera and uploads it with a gateway id and location,
 * then closes the screen. Two timers drive the flow: one second after creation the recording
 * starts, and six seconds later it stops. Timer threads post codes to the main-thread handler,
 * which shows or closes the dialog, starts the upload, or reports a failure. Recorder, camera and
 * output path live in fields shared by the timer tasks, the back key and the upload. The upload
 * reports back through complet(), and location arrives through local().
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.elvavik.zksmart.http.HttpMultipartPost;
import com.elvavik.zksmart.utils.VideoRollBack;
import com.elvavik.zksmart.utils.locationListener;
import com.elvavik.zksmart.view.TimeoutDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 视频录制功能界面
 */
public class MediaRecorderActivity extends Activity implements SurfaceHolder.Callback,
		locationListener, VideoRollBack {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	private Timer stopTimer;
	private Timer startTimer;
	private String latitude;
	private String longtitude;
	/**
	 * Gateway id read from the intent extra "gwid" and sent with the upload; it stays null when
	 * the extra is absent.
	 */
	private String gwid;
	/**
	 * Path of the clip currently being recorded; set in startVidio and read by upload.
	 */
	private String file;
	private Camera camera;
	private TimeoutDialog dialog;
	/**
	 * Created during construction on the main thread, so timer-thread messages are handled on the
	 * UI thread: 0 shows the dialog, 1 uploads, 2 cancels the dialog, 4 reports a recording
	 * failure and closes the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.show();
				}
				break;
			case 1:
				upload();
				break;
			case 2:
				dialog.cancel();
				break;
			case 4:
				dialog.dismiss();
				Toast.makeText(MediaRecorderActivity.this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
				finish();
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
		Zksmart app = (Zksmart) getApplication();
		app.addActivitys(this);

		setContentView(R.layout.activity_media_recorder);

		if (getIntent() != null) {
			if (getIntent().getStringExtra("gwid") != null) {
				gwid = getIntent().getStringExtra("gwid");
			}
		}
		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initView() {
		// 初始化控件
		surfaceView = (SurfaceView) findViewById(R.id.mrvideo);
		// The holder callbacks fill surfaceHolder once the surface exists, and startVidio reads it
		// about a second later.
		SurfaceHolder holder = surfaceView.getHolder();// 取得holder
		holder.addCallback(this); // holder加入回调接口
		// setType必须设置，要不出错.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 生成控件
		dialog = new TimeoutDialog(this, R.style.loadingdialog);
		// 6s后完成录制
		stopTimer = new Timer();
		final TimerTask stopTask = new TimerTask() {
			@Override
			public void run() {
				// 录制没有开始 (准备或启动失败)
				if (mediaRecorder == null) {
					stopTimer.cancel();
					return;
				}
				// A no-op error listener replaces any earlier one before stop().
				mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
					}
				});
				handler.sendEmptyMessage(3);
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;

				// The camera is released only after the recorder lets go of it.
				camera.release();
				camera = null;
				// Upload is queued only after stop() and release() have run, so the file is
				// finalised when it is read.
				handler.sendEmptyMessage(1);
				stopTimer.cancel();
			}
		};
		// 现弹出一个dialog数据加载
		startTimer = new Timer();
		TimerTask startTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				startVidio();
				startTimer.cancel();
				dialog.start();
				// Stop is scheduled from the start task, so recording lasts about 6000 ms from
				// here: start at 1 s, stop near 7 s after creation.
				stopTimer.schedule(stopTask, 6000);
			}
		};
		startTimer.schedule(startTask, 1000);
	}

	private void upload() {
		File f = new File(file);
		// Nothing is sent if the file was never written. latitude and longtitude are still null if
		// local() has not been called yet.
		if (f.exists()) {
			HttpMultipartPost post = new HttpMultipartPost(
					MediaRecorderActivity.this, file,
					"http://" + URLUtil.UPLOAD_HOST + "/api.php/member/sendsvideo", latitude, longtitude,
					gwid, this);
			post.execute();
		}
	}

	/***
	 * 开始录制视频
	 */
	@SuppressLint("NewApi")
	private void startVidio() {
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		// Unlocking lets MediaRecorder take the camera through setCamera.
		camera.unlock();

		// 转向标记
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		// MediaRecorder requires sources before the output format, and encoders and bitrate after
		// it. Changing this order makes the setters throw IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOrientationHint(90);

		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 3,000,000 bits per second of video.
		mediaRecorder.setVideoEncodingBitRate(3000000);
		// Without a created surface the preview display is skipped.
		if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		}
		Log.i("sos", String.valueOf(surfaceHolder != null ? surfaceHolder.getSurface() : null));
		File upload = new File("sdcard/ZkSmart/file/upload/");
		if (!upload.isDirectory()) {
			upload.mkdirs();
		}
		// The name is the current time in milliseconds plus ".mp4", so each recording gets its own
		// file.
		file = "sdcard/ZkSmart/file/upload/" + System.currentTimeMillis()
				+ ".mp4";
		mediaRecorder.setOutputFile(file);

		try {
			// 编码准备
			mediaRecorder.prepare();
			// 启动录制
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recordFailed();
		} catch (IOException e) {
			e.printStackTrace();
			recordFailed();
		}
	}

	/***
	 * 准备或启动失败: 释放录像机和摄像头, 提示后关闭界面
	 */
	private void recordFailed() {
		// Clears the recorder and camera fields so the pending stop task and the back key skip
		// them.
		mediaRecorder.release();
		mediaRecorder = null;
		camera.release();
		camera = null;
		handler.sendEmptyMessage(4);
	}

	/***
	 * 每当SurfaceView的大小发生改变时执行，第一次使用SurfaceView时也会被执行。
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceView = null;
		surfaceHolder = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mediaRecorder != null) {
				// The back key stops and releases a recording in progress. It also cancels both
				// timers, so neither the stop task nor the upload runs afterwards.
				mediaRecorder.stop();
				mediaRecorder.release();
			}
			mediaRecorder = null;
			if (camera != null) {
				camera.release();
			}
			stopTimer.cancel();
			startTimer.cancel();

			finish();
			return true;
		} else {
			// Any other key returns false, leaving it to default handling.
			return false;
		}
	}

	/***
	 * 当获取地理信息成功后发放
	 */
	@Override
	public void local(String lat, String longt) {
		// Coordinates are kept as received and only read when the upload is built.
		latitude = lat;
		longtitude = longt;
	}

	@Override
	public void complet() {
		// Upload callback: closes the loading dialog and ends the screen.
		dialog.dismiss();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

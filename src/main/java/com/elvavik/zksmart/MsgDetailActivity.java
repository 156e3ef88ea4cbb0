/*
 * Shows one video message and plays it. onCreate reads a Hint from the intent extra "msg" and asks
 * the server for the video's details through ConnetionTools; response() parses the JSON reply into
 * a VideoMsg. Work then returns to the main thread through handler: what 0 runs startVideo, which
 * downloads the file on a worker thread if it is not already on the sdcard, and what 2 binds the
 * local file to the VideoView. The play button shows once the video is prepared, and play() starts
 * a polling thread that moves the SeekBar until isPlaying is cleared.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.entity.VideoMsg;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.VideoDetailRev;
import com.elvavik.zksmart.utils.HttpDownloadUtil;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public class MsgDetailActivity extends Activity implements HttpResponseListener, OnClickListener {
	
	/**
	 * Comes from the intent; its id is used in the detail request and its title in the title bar.
	 */
	private Hint hint;
	
	/**
	 * Null until response() gets a result of 1, so code run before that, such as the location
	 * button, must check it.
	 */
	private VideoMsg msg; 
	
	private Titlebar titlebar;
	
	private VideoView video;
	
	private TextView time;
	
	//定位
	private Button location;
	
	/**
	 * Download result written by the worker thread: 0 sends message 2 (play), any other value
	 * sends 3 (failure toast).
	 */
	private int flag=-1;
	
    /**
     * Relative path of the local copy, handed to Uri.parse when message 2 arrives.
     */
    private String path;//文件路径名（全称）

    private LoadingDialog dialog;
    
    /**
     * Shared by the UI thread and the polling thread; setting it false ends the loop after at most
     * one more 300 ms sleep.
     */
    private boolean isPlaying;//是否正在播放
    
    private SeekBar seekBar;
    
    private Button btn_play;
    
    //监听视屏加载完毕
	private OnPreparedListener videoPrepareListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			//dismiss 
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			btn_play.setVisibility(View.VISIBLE);
			
		}
	};
	
	//触摸事件监听
	private OnTouchListener mVideoTouchlistener = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	//监听播放完成
	private OnCompletionListener mVideoComListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			
		}
	};
	//错误监听
	private OnErrorListener videoErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(MsgDetailActivity.this, getString(R.string.MsgDetailActivity_file_no_support), Toast.LENGTH_SHORT).show();
			// Returning false means MediaPlayer also calls the completion listener, which closes
			// the loading dialog.
			return false;
		}
	};	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_detail);	
		
		dialog=new LoadingDialog(this);
		dialog.setHint(getString(R.string.MsgDetailActivity_load_video));
		
		// The request answers later through response() with flag 23, and that reply leads to
		// startVideo.
		if(getIntent()!=null && getIntent().getExtras()!=null){
			hint=(Hint) getIntent().getSerializableExtra("msg");
			ConnetionTools con=ConnetionTools.instean(this);
			con.setListener(this);
			con.videodetail(Zksmart.zksmart.getShareVlues("SID"), String.valueOf(hint.getId()));
		}
		
		// The views are only looked up when a hint was passed; without one, the fields stay null.
		if(hint!=null){
			initView();
		}
		
		Zksmart.zksmart.addActivitys(this);
	}

	private void initView() {
		titlebar=(Titlebar) findViewById(R.id.msg_detail_title);
		titlebar.setTitle(hint.getTitle());
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		
		seekBar=(SeekBar) findViewById(R.id.seekBar);
		btn_play=(Button) findViewById(R.id.btn_play);
		// Stays hidden until videoPrepareListener reports the video ready.
		btn_play.setVisibility(View.GONE);
		btn_play.setOnClickListener(this);
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds because play() sets the max to the duration; seeking
				// is skipped while the video is not playing.
				int progress=seekBar.getProgress();
				if (video!=null && video.isPlaying()) {
					video.seekTo(progress);					
				}	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		location=(Button) findViewById(R.id.location);
		location.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the case with no location data is handled here.
				if (msg==null || msg.getLatitude()==null || msg.getLongitude()==null) {
					Toast.makeText(MsgDetailActivity.this, getString(R.string.MsgDetailActivity_get_location), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		video=(VideoView) findViewById(R.id.vv);
		time=(TextView) findViewById(R.id.time);
	}

	
	private void startVideo(){
		dialog.show();
		time.setText(msg.getTime());
		// Creates the upload folder so the download has somewhere to go.
		if (!(new File("sdcard/ZkSmart/file/upload/")).isDirectory()) {
			(new File("sdcard/ZkSmart/file/upload/")).mkdirs();
		}
		// Drops the first character of the url, so a url such as "/upload/a.mp4" maps to
		// "sdcard/ZkSmart/file/upload/a.mp4".
		File f=new File("sdcard/ZkSmart/file/" + msg.getUrl().substring(1,msg.getUrl().length()));
		// Stops a url whose resolved path leaves the base folder, for example through "..", from
		// being read or played.
		if (!isInside(new File("sdcard/ZkSmart/file/"), f)) {
			dialog.dismiss();
			Toast.makeText(MsgDetailActivity.this, getString(R.string.MsgDetailActivity_file_no_support), Toast.LENGTH_SHORT).show();
			return;
		}
    	path="sdcard/ZkSmart/file/" + msg.getUrl().substring(1,msg.getUrl().length());
		 
    	if (!f.exists()) {
    		// Skips the first 8 characters of the url; for "/upload/a.mp4" that removes "/upload/"
    		// and leaves "a.mp4".
    		final String name=msg.getUrl().substring(8,msg.getUrl().length());
    		if (!isInside(new File("sdcard/ZkSmart/file/upload/"), new File("sdcard/ZkSmart/file/upload/", name))) {
    			dialog.dismiss();
    			Toast.makeText(MsgDetailActivity.this, getString(R.string.MsgDetailActivity_file_no_support), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// The download runs off the main thread; the result comes back through handler because
    		// views may only be changed on the main thread.
    		new Thread(new Runnable(){
    			public void run() {
    				HttpDownloadUtil downLoadFile=new HttpDownloadUtil(MsgDetailActivity.this);
                    flag=downLoadFile.downFile("http://" + URLUtil.FILE_HOST + msg.getUrl(),name);
                    if(flag==0){
                    	handler.sendEmptyMessage(2);
                    }else{
                    	handler.sendEmptyMessage(3);
                    }
				}}).start();
    		
		}else {
			// The file is already local, so it goes straight to playback setup.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
	 * such as "sdcard/ZkSmart/file2" from matching "sdcard/ZkSmart/file". A path that cannot be
	 * resolved counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath=base.getCanonicalPath();
			String filePath=file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Codes: 0 details loaded, 1 server error text in obj, 2 local file ready, 3 download
			// failed.
			switch (msg.what) {
			case 0:
				startVideo();
				break;
			case 1:
				RemainTools.showToast(MsgDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case 2:
				video.setVideoURI(Uri.parse(path));
				video.setOnPreparedListener(videoPrepareListener);
				video.setOnTouchListener(mVideoTouchlistener);
				video.setOnCompletionListener(mVideoComListener);
				video.setOnErrorListener(videoErrorListener);
				break;
			case 3:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(MsgDetailActivity.this, getString(R.string.SettingActivity_download_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.msg_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			play(0);
			break;
		}
	}
	
	/**
	 * 从指定位置开始播放视频
	 * @param msec
	 */
	protected void play(int msec) {
		btn_play.setVisibility(View.GONE);
		video.start();
		video.seekTo(msec);
		// This is read after start(), and the duration is in milliseconds, the same unit the
		// polling loop feeds to setProgress.
		seekBar.setMax(video.getDuration());//设置进度条的最大刻度为文件的长度
		//开启线程更新进度条的刻度
		new Thread(){
			public void run() {
				try {
					isPlaying=true;
					// Samples the position every 300 ms until completion, stop() or onDestroy
					// clears isPlaying.
					while(isPlaying){
						int current=video.getCurrentPosition();
						seekBar.setProgress(current); 
						sleep(300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();	//每300毫秒更新一次位置
		// Stays disabled until the completion listener below enables and shows it again.
		btn_play.setEnabled(false);  
		//监听播放是否完成
		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying=false;
				btn_play.setEnabled(true);
				btn_play.setVisibility(View.VISIBLE);
			}
		});
		//异常处理
		video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				play(0);
				isPlaying=false;
				return false;
			}
		});
	}
	
	protected void stop() {
		if (video!=null  && video.isPlaying()) {
			
			video.stopPlayback();
			btn_play.setEnabled(true);
			isPlaying=false;
		}
	}
	
	@Override
	public void response(int code, String body, int flag) {
		// 23 marks the video detail request; other flags and non-200 codes are ignored.
		if(code==200 && flag==23){
			Type type=new TypeToken<VideoDetailRev>(){}.getType();
			VideoDetailRev rev=new Gson().fromJson(body, type);
			if(rev.getResult()==1){
				msg=rev.getData();
				handler.sendEmptyMessage(0);
			}else{
				// This local msg hides the msg field; it carries the server's error text to case
				// 1.
				Message msg=Message.obtain();
				msg.what=1;
				msg.obj=rev.getError();
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes the loading dialog before finishing, in case it is still showing while the video
		// loads or downloads.
		dialog.setCanceledOnTouchOutside(true);
		dialog.dismiss();
		finish();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the polling thread leave its loop once the activity is gone.
		isPlaying=false;//结束进度条线程
	}
}

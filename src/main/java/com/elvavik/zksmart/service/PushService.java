/*
 * Background service that holds a partial wake lock from onCreate until onDestroy. It runs one
 * PushThread per service instance, started on the first onStartCommand. Bound clients receive a
 * PushBinder whose getServie returns this instance. onDestroy releases the lock and interrupts the
 * thread.
 */
package com.elvavik.zksmart.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	private static final String TAG="PushService";
	private PowerManager.WakeLock wakeLock;//锁屏唤醒
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG,"onBind()");
		return pushBinder;
	}

	class PushBinder extends Binder{
		public PushService getServie(){
			return PushService.this;
		}
	}

	private IBinder pushBinder=new PushBinder();

	private Context mContext;
	private Thread pushThread;
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate()");
		mContext=getApplicationContext();
		PowerManager pm=(PowerManager) getSystemService(POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, and it stays held for the
		// whole service lifetime.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PushService.class.getName());
		wakeLock.acquire();         //设置保持唤醒
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG,"onStartCommand()");
		// Repeated start requests reuse the running thread, so only one PushThread exists per
		// service instance.
		if(pushThread==null){
			pushThread=new Thread(new PushThread(mContext, handler));
			pushThread.start();
		}
		// The incoming flags are replaced by 1 before calling the base implementation, whose
		// return value is passed back.
		return super.onStartCommand(intent,1,startId);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy()");
		if(wakeLock!=null){
			wakeLock.release();
			wakeLock = null;
		}
		if(pushTimer!=null){
			pushTimer.cancel();
		}
		if(pushThread!=null){
			pushThread.interrupt();
			pushThread=null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	//定时器任务
	private Timer pushTimer;
	private TimerTask pushTask=new TimerTask() {
		@Override
		public void run() {
			Log.e(TAG,"启动定时任务");
			new Thread(new PushThread(mContext, handler)).start();
		}
	};
}

/*
 * Alerts the user three ways: ringTongNotify picks and plays a bundled raw sound, vibrateNotify
 * runs one vibration pattern, and statusBarNotify posts a notification that opens MsgActivity.
 * Each needs the Context given to the second constructor; the no-argument constructor leaves it
 * null.
 */
package com.elvavik.zksmart.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import com.elvavik.zksmart.MsgActivity;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.Hint;

import java.io.IOException;

public class NotifyManager {
	private Context mContext=null;

	private MediaPlayer media=null;

	public NotifyManager(){
		media=new MediaPlayer();
	}

	public NotifyManager(Context context){
		this.mContext=context;
		media=new MediaPlayer();
	}


	/**
	 * Sound choice: events "042" and "043" play nothing. specialsound 0 maps deviceno to a
	 * resource, for example "015" gives raw/sos and an unlisted "07" gives raw/global. 1 gives
	 * raw/low, 2 gives raw/global, and any other value leaves uri null so nothing plays.
	 */
	public void ringTongNotify(String deviceno,String evnet,int specialsound){
		Uri uri = null;
		if(("042".equals(evnet))||("043".equals(evnet))){

		}else{
			if(specialsound==0){
				if("015".equals(deviceno)){
					uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/sos");
				}else if("06".equals(deviceno)){
					uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/fire");
				}else if("018".equals(deviceno)){
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/medical");
				}else if("019".equals(deviceno)){
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/flood");
				}else if("05".equals(deviceno)){
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/door");
				}else if("09".equals(deviceno)){
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/door");
				}else if("03".equals(deviceno)){
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/fire");
				}else if("0D".equals(deviceno)){
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/door");
				}else if(("042".equals(deviceno))||("043".equals(deviceno))){
					return;
				}else{
					uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/global");
				}
			}else if(specialsound==1){
				uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/low");
			}else if(specialsound==2){
				uri=Uri.parse("android.resource://com.elvavik.zksmart/raw/global");
			}
			
			// A player that is still playing is kept. setDataSource on a started player throws
			// IllegalStateException, which is caught below, so the running sound continues and the
			// new one is skipped.
			if(media == null || !media.isPlaying()) {			
				media=new MediaPlayer();
			}

			if(uri!=null){
				try {
					media.setDataSource(mContext,uri);
					media.prepare();
					media.start();
				} catch (IllegalArgumentException e) {
					// Only an unusable URI shows a toast; the other failures are just logged.
					Toast.makeText(mContext,mContext.getString(R.string.NotifyManager_uri_tips), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 振动通知 */
	public void vibrateNotify(){
		Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
		long[] pattern = {2000, 2000}; // 停止 开启
		// Repeat index -1 plays the pattern once: a 2000 ms wait, then 2000 ms of vibration.
		vibrator.vibrate(pattern, -1);
	}

	/** 状态栏通知 */
	@SuppressWarnings("deprecation")
	public void statusBarNotify(Hint hint){
		NotificationManager nManager=(NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		// All of this app's notifications are cleared first, so only the newest hint stays
		// visible.
		nManager.cancelAll();
		PendingIntent pIntent;
		if("warning".equals(hint.getType())){
			pIntent=PendingIntent.getActivity(mContext, 0, new Intent(mContext,MsgActivity.class), PendingIntent.FLAG_IMMUTABLE);
		}else{
			pIntent=PendingIntent.getActivity(mContext, 0, new Intent(mContext,MsgActivity.class), PendingIntent.FLAG_IMMUTABLE);
		}
		Notification notification=new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(hint.getTitle()).setContentTitle(hint.getTitle()).setContentText(hint.getContent())
				.setContentIntent(pIntent).build();

		// A fixed id of 18 means a later call also replaces this notification in place.
		nManager.notify(18,notification);
	}
}

/*
 * Keeps a reference to the PushService after binding; the cast only works for a binder from
 * PushService in the same process. Disconnection just logs and leaves the reference set.
 */
package com.elvavik.zksmart.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class PushServiceConnection implements ServiceConnection{
	private PushService pushService;
	private static final String TAG="PushService";
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.pushService=((PushService.PushBinder)service).getServie();
		Log.e(TAG, "连接成功");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.e(TAG, "断开连接");
	}
}

/*
 * Broadcast receiver that, on each delivery, looks up the Wi-Fi network through
 * ConnectivityManager and keeps its connection state in the wifiState field. Each delivery
 * replaces the value stored by the previous one.
 */
package com.elvavik.zksmart.rev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
	NetworkInfo.State wifiState = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
		}
		
	}
	
}

/*
 * Connectivity checks through ConnectivityManager: any active, connected network, or a connected
 * WiFi network in particular.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
@SuppressWarnings("deprecation")
public class NetworkCheck {

	private Context context;

	public NetworkCheck(Context context) {
		this.context = context;
	}

	/** 是否有可用网络 */
	public boolean checkNet(Context context) {
		// Uses the Context passed to this method, not the one stored at construction.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** WiFi是否已连接 */
	public boolean isWiFiActive() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}

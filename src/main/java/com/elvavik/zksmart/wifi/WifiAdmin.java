/*
 * Wraps the WifiManager of the application context. It lists configured networks and scan results,
 * builds a configuration for a network with no password, adds and enables networks, and reads the
 * current connection. Nothing is cached, so every call asks WifiManager again.
 */
package com.elvavik.zksmart.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi管理
 */
@SuppressWarnings("deprecation")
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context is used so the manager is not tied to the caller's activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 连接已配置的网络 */
	public void connectWifi(int networkId) {
		mWifiManager.enableNetwork(networkId, true);
	}

	/** 已配置网络的SSID(带引号), 没有则为"" */
	public String getSSID(int networkId) {
		// Searches by networkId and returns the stored SSID, which keeps the quotes that
		// CreateWifiInfo adds.
		List<WifiConfiguration> list = getConfiguratedList();
		// A null list gives "" just as an unknown id does.
		if (list != null) {
			for (WifiConfiguration config : list) {
				if (config.networkId == networkId) {
					return config.SSID;
				}
			}
		}
		return "";
	}

	public List<WifiConfiguration> getConfiguratedList() {
		return mWifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getScanResultList() {
		return mWifiManager.getScanResults();
	}

	/** 无密码网络的配置 */
	public WifiConfiguration CreateWifiInfo(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// A text SSID must be wrapped in double quotes for WifiConfiguration, for example
		// "HomeNet" becomes "\"HomeNet\"". KeyMgmt.NONE marks the network as having no password.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	/** 添加并连接网络 */
	public void addNetwork(WifiConfiguration config) {
		int networkId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(networkId, true);
	}

	public WifiInfo getCurrentWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}
}

/*
 * Receives Baidu location fixes, prints them, and passes latitude and longitude as decimal strings
 * to the registered locationListener. With no listener set, a fix is only printed, and POI results
 * are ignored.
 */
package com.elvavik.zksmart.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 
 * 天气定位监听器
 */
public class MyLocationListenner implements BDLocationListener {

	private locationListener listener = null;

	public void setListener(locationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		System.out.println("这里是天气定位：" + location.getLatitude() + "  "
				+ location.getLongitude());
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// 接口回调,传入经纬度
		if (listener != null) {
			listener.local(String.valueOf(latitude), String.valueOf(longitude));
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}
}

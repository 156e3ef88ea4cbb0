/*
 * Single-method callback; local takes both coordinates as strings, so any parsing is left to the
 * implementer.
 */
package com.elvavik.zksmart.utils;

/**
 * 定位结果回调(纬度, 经度)
 */
public interface locationListener {
	public void local(String lat, String longt);
}

/*
 * Helpers: a shared instance for building form bodies, plus static lookups of this app's version
 * code, its version name and today's date.
 */
package com.elvavik.zksmart.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StringTool {

	private static StringTool stringTool = new StringTool();

	public static StringTool insteans() {
		return stringTool;
	}

	/** 拼接POST参数 k=v&k=v, 值做URL编码, null按空串 */
	public StringBuilder getRequestData(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A separator goes before every pair except the first. Keys are appended as they
				// are and only values are encoded, e.g. {a=1, b=x y} gives a=1&b=x+y in the map's
				// iteration order.
				if (sb.length() > 0) {
					sb.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, encoding));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// 0 is the fallback when the package lookup fails.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string is the fallback when the lookup fails.
			return "";
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime() {
		// Date only, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}

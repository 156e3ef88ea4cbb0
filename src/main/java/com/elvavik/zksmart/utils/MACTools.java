/*
 * Static shortcut that builds a CmdDataTools for the Context and returns its phone MAC string.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

/**
 * 手机MAC地址(与Zksmart.getPhoneMac相同)
 */
public class MACTools {

	public static String getMacAddress(Context context) {
		return new CmdDataTools(context).getPhoneMac();
	}
}

/*
 * On each broadcast, it starts the push service by the XMPushService action inside this app's
 * package. It then logs in through ConnetionTools with the device MAC address from MACTools.
 */
package com.elvavik.zksmart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.utils.MACTools;

public class MiPushBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startIntent = new Intent(
        "com.xiaomi.push.service.XMPushService");
		startIntent.setPackage(context.getPackageName());
		context.startService(startIntent);
		ConnetionTools con=ConnetionTools.instean(context);
		con.login(MACTools.getMacAddress(context), context);
	}
}

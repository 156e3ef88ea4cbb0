// Stand-in for the Xiaomi MiPush SDK: the push service is plain; these calls record nothing and
// deliver nothing (no command result ever comes back).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void setAcceptTime(Context context, int startHour, int startMin,
			int endHour, int endMin, String category) {
	}
}

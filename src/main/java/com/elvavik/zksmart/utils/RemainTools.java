/*
 * Static helper that builds and shows a Toast in one call; duration takes Toast.LENGTH_SHORT or
 * LENGTH_LONG.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.widget.Toast;

public class RemainTools {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}

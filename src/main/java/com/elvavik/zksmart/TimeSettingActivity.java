/*
 * An activity whose creation only calls the superclass; it sets no layout.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.os.Bundle;

public class TimeSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

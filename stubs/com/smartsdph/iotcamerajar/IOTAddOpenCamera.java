// Stand-in for the IP-camera SDK screen (com.smartsdph.iotcamerajar): a plain screen that shows
// the extras it was started with (gwMac, phoneMac).
package com.smartsdph.iotcamerajar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class IOTAddOpenCamera extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder sb = new StringBuilder("IP camera\n");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				sb.append(key).append(": ").append(extras.get(key)).append('\n');
			}
		}
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(sb.toString());
		setContentView(text);
	}
}

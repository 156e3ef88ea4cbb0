package com.elvavik.zksmart;

import android.content.DialogInterface;

class ActivityDevices$6$1 implements DialogInterface.OnClickListener {
	final ActivityDevices$6 parent;

	 ActivityDevices$6$1(ActivityDevices$6 parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

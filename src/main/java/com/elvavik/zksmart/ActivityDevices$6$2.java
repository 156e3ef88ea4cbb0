package com.elvavik.zksmart;

import android.content.DialogInterface;

import com.elvavik.zksmart.utils.UpdateService;
import com.elvavik.zksmart.view.LoadingDialog;

class ActivityDevices$6$2 implements DialogInterface.OnClickListener {
	final ActivityDevices$6 parent;

	 ActivityDevices$6$2(ActivityDevices$6 parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface xdialog, int which) {
		 if (parent.this$0.dialog == null) {
	            parent.this$0.dialog = new LoadingDialog(parent.this$0);
	        }
	        parent.this$0.dialog
	        .setHint(parent.this$0.getString(R.string.SendDataRunnable_wireless_add));
	        parent.this$0.dialog.show();
	        UpdateService US = new UpdateService(parent.this$0.handler,
	                        1);
	        US.downloadUpdate("http://203.0.113.10/" + parent.this$0.info.getUrl());
	}
}

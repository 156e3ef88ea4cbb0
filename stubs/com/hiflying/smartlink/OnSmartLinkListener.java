// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): the linker's callbacks,
// called on the main looper.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

	void onLinked(SmartLinkedModule module);

	void onCompleted();

	void onTimeOut();
}

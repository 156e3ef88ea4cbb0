// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): the linker interface.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

	void start(Context context, String password, String... ssid) throws Exception;

	void stop();

	void setOnSmartLinkListener(OnSmartLinkListener listener);
}

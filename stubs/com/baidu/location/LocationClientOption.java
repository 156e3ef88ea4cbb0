// Stand-in for the Baidu location SDK (LocSDK): the client's options. The stand-in client
// reads its position from system properties, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}

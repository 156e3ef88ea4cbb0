// Stand-in for the Baidu location SDK (LocSDK, old version that still has onReceivePoi):
// the listener LocationClient reports to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}

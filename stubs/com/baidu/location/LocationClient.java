// Stand-in for the Baidu location SDK (LocSDK): device location. start() reports one BDLocation to
// the registered listeners on the main looper, with the latitude and longitude read from the system
// properties zksmart.location.latitude / zksmart.location.longitude.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation();
				location.setLatitude(Double.parseDouble(System.getProperty(
						"zksmart.location.latitude", "39.9")));
				location.setLongitude(Double.parseDouble(System.getProperty(
						"zksmart.location.longitude", "116.4")));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}

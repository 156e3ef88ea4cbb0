// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): the v3 linker, see AbstractSmartLinker.
package com.hiflying.smartlink.v3;

import com.hiflying.smartlink.AbstractSmartLinker;

public class SnifferSmartLinker extends AbstractSmartLinker {

	private static SnifferSmartLinker instance;

	public static synchronized SnifferSmartLinker getInstance() {
		if (instance == null) {
			instance = new SnifferSmartLinker();
		}
		return instance;
	}
}

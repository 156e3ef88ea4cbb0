// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): the v7 linker, see AbstractSmartLinker.
package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.AbstractSmartLinker;

public class MulticastSmartLinker extends AbstractSmartLinker {

	private static MulticastSmartLinker instance;

	public static synchronized MulticastSmartLinker getInstance() {
		if (instance == null) {
			instance = new MulticastSmartLinker();
		}
		return instance;
	}
}

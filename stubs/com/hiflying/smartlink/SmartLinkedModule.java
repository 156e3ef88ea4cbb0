// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): a module that answered.
package com.hiflying.smartlink;

public class SmartLinkedModule {

	private String moduleIP;
	private String mac;

	public String getModuleIP() {
		return moduleIP;
	}

	public void setModuleIP(String moduleIP) {
		this.moduleIP = moduleIP;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}

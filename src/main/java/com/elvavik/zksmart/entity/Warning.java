/*
 * Holds gwid, deviceno, deviceid and typeno, all as text, so values that look numeric are compared
 * as strings.
 */
package com.elvavik.zksmart.entity;

/**
 * 未处理的报警 (warning_list)
 */
public class Warning {

	private String gwid;
	private String deviceno;
	private String deviceid;
	private String typeno;

	public String getGwid() {
		return gwid;
	}

	public void setGwid(String gwid) {
		this.gwid = gwid;
	}

	public String getDeviceno() {
		return deviceno;
	}

	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getTypeno() {
		return typeno;
	}

	public void setTypeno(String typeno) {
		this.typeno = typeno;
	}
}

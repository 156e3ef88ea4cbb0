/*
 * Carries one device entry: String name, number, gateway id, type, status and alarm count, plus an
 * int imgid. It has only plain accessors, with no parsing or validation.
 */
package com.elvavik.zksmart.entity;

/**
 * There is no constructor, so the implicit one leaves each String field null.
 */
public class DeviceTypeList {
	private String deviceName;
	private String deviceno;
	private String gwid;
	private String devicetype;
	private String devicestatus;
	private String devicealarmnum;
	public String getDevicetype() {
		return devicetype;
	}
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}
	public String getDevicealarmnum() {
		return devicealarmnum;
	}
	public void setDevicealarmnum(String devicealarmnum) {
		this.devicealarmnum = devicealarmnum;
	}
	public String getDevicestatus() {
		return devicestatus;
	}
	public void setDevicestatus(String devicestatus) {
		this.devicestatus = devicestatus;
	}
	/**
	 * The only int field, so it defaults to 0 rather than null until setImgid is called.
	 */
	private int imgid;
	public int getImgid() {
		return imgid;
	}
	public void setImgid(int imgid) {
		this.imgid = imgid;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceno() {
		return deviceno;
	}
	public void setDeviceno(String deviceno) {
		this.deviceno = deviceno;
	}
	public String getGwid() {
		return gwid;
	}
	public void setGwid(String gwid) {
		this.gwid = gwid;
	}
	
}

/*
 * Holds the state of one device as plain String fields with getters and setters and no logic of
 * its own. Besides the current devicestatus, odevicestatus holds the status from before a change,
 * so both values can be kept at once. Nothing here keeps the two in step; callers set each one
 * themselves.
 */
package com.elvavik.zksmart.entity;

/**
 * There is no explicit constructor, so every field starts null. No setter checks its value, so any
 * getter can return null until its field is set.
 */
public class Device
{
	private String deviceid;
	private String type;
	/**
	 * These accessors sit above the field they use; Java allows members to be declared in any
	 * order within a class.
	 */
	public String getOdevicestatus() {
		return odevicestatus;
	}
	public void setOdevicestatus(String odevicestatus) {
		this.odevicestatus = odevicestatus;
	}
	private String name;
	private String devicestatus;
	private String odevicestatus;//更改前状态
	private String devicealarmnum;
	private String title;
	private String typeno;
	private String sensorcode;
	private String luishou;
	
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDevicestatus() {
		return devicestatus;
	}
	public void setDevicestatus(String devicestatus) {
		this.devicestatus = devicestatus;
	}
	public String getDevicealarmnum() {
		return devicealarmnum;
	}
	public void setDevicealarmnum(String devicealarmnum) {
		this.devicealarmnum = devicealarmnum;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTypeno() {
		return typeno;
	}
	public void setTypeno(String typeno) {
		this.typeno = typeno;
	}
	public String getSensorcode() {
		return sensorcode;
	}
	public void setSensorcode(String sensorcode) {
		this.sensorcode = sensorcode;
	}
	public String getLuishou() {
		return luishou;
	}
	public void setLuishou(String luishou) {
		this.luishou = luishou;
	}
	
	
}

/*
 * Describes one gateway through its online flag, name, temperature, humidity, days, MAC, address,
 * status, alarm count, host flag, effectivedata and lang. It has only plain accessors. Nothing is
 * parsed or validated here, so number-like values such as temperature or alarmnum stay as text and
 * callers must parse them.
 */
package com.elvavik.zksmart.entity;

public class GWList {//网关
    private  String humidity; //湿度
	/**
	 * The only int field, so it defaults to 0, while every String field defaults to null until
	 * set.
	 */
	private int id;
	/**
	 * Stored as text, not boolean, so any check must compare strings and handle null.
	 */
	private String isonline;//是否在线
	private String devicename;//网关名称
    private String temperature;//温度
	private String days;//天数
	private String gwmac;
	private String address;//网关地址
	private String devicestatus;//网关状态
	private String alarmnum;//报警数量
	/**
	 * Also text rather than boolean, like isonline, with the same need to handle null.
	 */
	private String isHost;
	private String effectivedata;  
	private String lang;
	
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getIsonline() {
		return isonline;
	}
	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}
	
	public String getHumidity() {
		return humidity;
	}
	 public void setHumidity(String humidity) {
		this.humidity = humidity;
	}    
	public String getIsHost() {
		return isHost;
	}
	public void setIsHost(String isHost) {
		this.isHost = isHost;
	}   
	  public String getGwmac() {
		return gwmac;
	}
	public void setGwmac(String gwmac) {
		this.gwmac = gwmac;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDevicestatus() {
		return devicestatus;
	}
	public void setDevicestatus(String devicestatus) {
		this.devicestatus = devicestatus;
	}
	public String getAlarmnum() {
		return alarmnum;
	}
	public void setAlarmnum(String alarmnum) {
		this.alarmnum = alarmnum;
	}
	public String getEffectivedata() {
		return effectivedata;
	}
	public void setEffectivedata(String effectivedata) {
		this.effectivedata = effectivedata;
	}

}

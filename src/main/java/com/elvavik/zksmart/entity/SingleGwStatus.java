/*
 * Holds one gateway's status values as plain Strings: ejector, lang, humidity, hardware, GSM,
 * source, ishaveman, power, signalsound, temp, distributedstate and wifi. It has only getters and
 * setters and no parsing. Because it implements Serializable, an instance can be passed wherever a
 * Serializable is accepted.
 */
package com.elvavik.zksmart.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class
 * structure. Adding, removing or changing fields changes that value, and data serialized before
 * such a change no longer deserializes.
 */
public class SingleGwStatus implements Serializable{
	private String ejector; //弹出码
	private String lang;
	private String humidity;
	private String hardware;
	private String GSM;
	private String source;
	private String ishaveman;
	private String power;
	private String signalsound;
	private String temp;
	private String distributedstate;
	private String wifi;
	
	
	public String getEjector() {
		return ejector;
	}
	public void setEjector(String ejector) {
		this.ejector = ejector;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getSignalsound() {
		return signalsound;
	}
	public void setSignalsound(String signalsound) {
		this.signalsound = signalsound;
	}
	
	public String getWifi() {
		return wifi;
	}
	public void setWifi(String wifi) {
		this.wifi = wifi;
	}
	public String getGSM() {
		return GSM;
	}
	/**
	 * The parameter name gSM differs from the field name GSM, so the assignment needs no this
	 * qualifier.
	 */
	public void setGSM(String gSM) {
		GSM = gSM;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getDistributedstate() {
		return distributedstate;
	}
	public void setDistributedstate(String distributedstate) {
		this.distributedstate = distributedstate;
	}
	public String getIshaveman() {
		return ishaveman;
	}
	public void setIshaveman(String ishaveman) {
		this.ishaveman = ishaveman;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
	
	

}

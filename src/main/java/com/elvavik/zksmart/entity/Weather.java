/*
 * Holds six weather values, all kept as strings behind plain getters and setters. Nothing here
 * validates or converts them, so any parsing of temperature or pm25 numbers has to happen in the
 * caller.
 */
package com.elvavik.zksmart.entity;

public class Weather {
	private String hint;
	private String temp;
	private String date;
	private String tempc;
	private String local;
	private String pm25;
	
	
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTempc() {
		return tempc;
	}
	public void setTempc(String tempc) {
		this.tempc = tempc;
	}
	public String getLocal() {
		return local;
	}
	public void setLocal(String local) {
		this.local = local;
	}
	public String getPm25() {
		return pm25;
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	
	
}

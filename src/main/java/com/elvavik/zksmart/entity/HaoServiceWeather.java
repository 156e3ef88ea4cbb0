/*
 * Holds temp and humidity as text, so units and symbols stay exactly as set and nothing is parsed.
 */
package com.elvavik.zksmart.entity;

/**
 * 实时天气 (sk)
 */
public class HaoServiceWeather {

	private String temp;
	private String humidity;

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
}

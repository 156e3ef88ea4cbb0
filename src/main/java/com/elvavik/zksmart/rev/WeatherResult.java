/*
 * Plain holder, not a Result subclass, pairing a HaoServiceWeather value in sk with a
 * HaoServiceWeatherInfo value in today. Both stay null until their setters run.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.HaoServiceWeather;
import com.elvavik.zksmart.entity.HaoServiceWeatherInfo;

public class WeatherResult {
	private HaoServiceWeather sk;
	private HaoServiceWeatherInfo today;

	public HaoServiceWeather getSk() {
		return sk;
	}

	public void setSk(HaoServiceWeather sk) {
		this.sk = sk;
	}

	public HaoServiceWeatherInfo getToday() {
		return today;
	}

	public void setToday(HaoServiceWeatherInfo today) {
		this.today = today;
	}
	
	
}

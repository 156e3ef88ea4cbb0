/*
 * Bean for the weather reply, filled through its setters: a string status code and a WeatherResult
 * body, in place of the int flag that Result carries.
 */
package com.elvavik.zksmart.rev;

/**
 * 天气接口回复 (不是 Result): resultcode "200" 表示成功
 */
public class HaoServiceWeatherRev {

	private String resultcode;
	private WeatherResult result;

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public WeatherResult getResult() {
		return result;
	}

	public void setResult(WeatherResult result) {
		this.result = result;
	}
}

/*
 * Turns a PM2.5 reading given as text into an English air-quality label.
 */
package com.elvavik.zksmart.utils;

/**
 * 根据PM2.5给出空气质量提示
 */
public class WeatherAnalyze {

	public WeatherAnalyze() {
	}

	public String pm25Analyze(String pm25) {
		try {
			// Thresholds are inclusive upper bounds: 50 is excellent, 51 is good, and 301 or more
			// is severe. Null, blank or non-numeric input gives an empty string.
			int value = Integer.parseInt(pm25.trim());
			if (value <= 50) {
				return "Air quality excellent";
			} else if (value <= 100) {
				return "Air quality good";
			} else if (value <= 150) {
				return "Light pollution";
			} else if (value <= 200) {
				return "Moderate pollution";
			} else if (value <= 300) {
				return "Heavy pollution";
			}
			return "Severe pollution";
		} catch (Exception e) {
			return "";
		}
	}
}

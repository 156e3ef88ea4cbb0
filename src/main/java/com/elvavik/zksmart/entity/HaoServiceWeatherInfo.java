/*
 * Holds one day's weather summary as six text fields with plain accessors; values are stored as
 * given, with no parsing.
 */
package com.elvavik.zksmart.entity;

/**
 * 今日天气 (today)
 */
public class HaoServiceWeatherInfo {

	private String temperature;
	private String weather;
	private String wind;
	private String city;
	/**
	 * Field names with underscores stay as they are, because with Gson each field name is the JSON
	 * key it reads.
	 */
	private String date_y;
	private String exercise_index;

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDate_y() {
		return date_y;
	}

	public void setDate_y(String date_y) {
		this.date_y = date_y;
	}

	public String getExercise_index() {
		return exercise_index;
	}

	public void setExercise_index(String exercise_index) {
		this.exercise_index = exercise_index;
	}
}

/*
 * Holder for one video message: an int id and six text fields with plain accessors and no
 * validation.
 */
package com.elvavik.zksmart.entity;

/**
 * 视频消息 (member/svideodetail)
 */
public class VideoMsg {

	private int id;
	private String type;
	private String title;
	private String url;
	/**
	 * latitude and longitude are kept as text and never parsed here, so converting them to numbers
	 * is up to callers.
	 */
	private String latitude;
	private String longitude;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Plain holder for one alarm record: eight text fields, each with a getter and setter and no
 * checks or defaults, so a field that was never set reads as null.
 */
package com.elvavik.zksmart.entity;

/**
 * 报警记录 (gw/alarm, gw/alarmbytype)
 */
public class Alert {

	private String id;
	private String type;
	private String title;
	private String content;
	private String area;
	private String stdtitle;
	/**
	 * Kept as a String and never parsed here, so ordering and formatting are left to callers.
	 */
	private String time;
	private String trigger;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStdtitle() {
		return stdtitle;
	}

	public void setStdtitle(String stdtitle) {
		this.stdtitle = stdtitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}
}

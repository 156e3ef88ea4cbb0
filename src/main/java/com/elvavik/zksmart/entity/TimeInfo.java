/*
 * Holds one schedule entry: hasSet, hour and min, all as text with no range checks, so callers
 * must parse and validate them.
 */
package com.elvavik.zksmart.entity;

/**
 * 定时布撤防 (配置项 53-55 的 status)
 */
public class TimeInfo {

	private String hasSet;
	private String hour;
	private String min;

	public String getHasSet() {
		return hasSet;
	}

	public void setHasSet(String hasSet) {
		this.hasSet = hasSet;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}
}

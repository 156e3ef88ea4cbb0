/*
 * Links a gwid to a status and a time, all kept as text with no parsing.
 */
package com.elvavik.zksmart.entity;

/**
 * 网关本地状态 (gwstatus_list)
 */
public class GWStatus {

	private String gwid;
	private String status;
	private String time;

	public String getGwid() {
		return gwid;
	}

	public void setGwid(String gwid) {
		this.gwid = gwid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

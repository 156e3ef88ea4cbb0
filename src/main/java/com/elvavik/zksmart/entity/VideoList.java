/*
 * One page of VideoMsg entries plus total. The total is independent of the list size, and unset
 * values read 0 and null.
 */
package com.elvavik.zksmart.entity;

import java.util.List;

/**
 * 视频消息分页 (VideoRev.data)
 */
public class VideoList {

	private int total;
	private List<VideoMsg> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<VideoMsg> getData() {
		return data;
	}

	public void setData(List<VideoMsg> data) {
		this.data = data;
	}
}

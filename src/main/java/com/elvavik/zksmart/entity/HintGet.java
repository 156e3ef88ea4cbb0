/*
 * One page of Hint messages with its total; an unset list reads null and an unset total reads 0.
 */
package com.elvavik.zksmart.entity;

import java.util.List;

/**
 * 消息分页 (HintRev.data)
 */
public class HintGet {

	private int total;
	private List<Hint> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Hint> getData() {
		return data;
	}

	public void setData(List<Hint> data) {
		this.data = data;
	}
}

/*
 * Pairs one page of Alert records with total, which nothing here ties to data.size(). An unset
 * total reads 0 and an unset list reads null.
 */
package com.elvavik.zksmart.entity;

import java.util.List;

/**
 * 报警记录分页 (AlertRev.data)
 */
public class AlertList {

	private int total;
	private List<Alert> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Alert> getData() {
		return data;
	}

	public void setData(List<Alert> data) {
		this.data = data;
	}
}

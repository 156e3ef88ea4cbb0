/*
 * Wraps a single orderno string, null until set.
 */
package com.elvavik.zksmart.entity;

/**
 * 订单号 (OrderRev.data)
 */
public class OrderNo {

	private String orderno;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
}

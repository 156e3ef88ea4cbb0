/*
 * Extends Result with a single OrderNo object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.OrderNo;

public class OrderRev extends Result {
	
	private OrderNo data;

	public OrderNo getData() {
		return data;
	}

	public void setData(OrderNo data) {
		this.data = data;
	}
	
	
}

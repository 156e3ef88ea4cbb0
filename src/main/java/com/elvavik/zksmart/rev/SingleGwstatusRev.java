/*
 * Extends Result with a single SingleGwStatus object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.SingleGwStatus;

public class SingleGwstatusRev extends Result {
	
	private SingleGwStatus data;

	public SingleGwStatus getData() {
		return data;
	}

	public void setData(SingleGwStatus data) {
		this.data = data;
	}
	
}

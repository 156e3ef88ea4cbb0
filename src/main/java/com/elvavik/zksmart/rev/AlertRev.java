/*
 * Extends Result with one AlertList payload held in data and reached through plain accessors.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.AlertList;

public class AlertRev extends Result {

	private AlertList data;

	public AlertList getData() {
		return data;
	}

	public void setData(AlertList data) {
		this.data = data;
	}
	
}

/*
 * Extends Result with a single InviCode object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.InviCode;

public class InviCodeRev extends Result {
	
	private InviCode data;

	public InviCode getData() {
		return data;
	}

	public void setData(InviCode data) {
		this.data = data;
	}
}

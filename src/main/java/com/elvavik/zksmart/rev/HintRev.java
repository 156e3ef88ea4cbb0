/*
 * Extends Result with a single HintGet object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.HintGet;

public class HintRev extends Result {
	
	private HintGet data;

	public HintGet getData() {
		return data;
	}

	public void setData(HintGet data) {
		this.data = data;
	}

	
	
}

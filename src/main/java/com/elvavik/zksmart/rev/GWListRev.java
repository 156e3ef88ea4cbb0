/*
 * Extends Result with a data payload holding a list of GWList entries, null until set.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.GWList;

import java.util.List;

public class GWListRev extends Result {
	
	private List<GWList> data;

	public List<GWList> getData() {
		return data;
	}

	public void setData(List<GWList> data) {
		this.data = data;
	}
	
}

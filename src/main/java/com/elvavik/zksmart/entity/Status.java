/*
 * Wraps a single List of CmdData, named status, with plain accessors.
 */
package com.elvavik.zksmart.entity;

import java.util.List;

public class Status {
	
	private List<CmdData> status;

	public List<CmdData> getStatus() {
		return status;
	}

	public void setStatus(List<CmdData> status) {
		this.status = status;
	}

}

/*
 * Extends Result with a list of DeviceTypeList entries as its data payload, which stays null until
 * setData runs.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.DeviceTypeList;

import java.util.List;

public class DeviceTypeRev extends Result {
	private List<DeviceTypeList> data;

	public List<DeviceTypeList> getData() {
		return data;
	}

	public void setData(List<DeviceTypeList> data) {
		this.data = data;
	}
	
}

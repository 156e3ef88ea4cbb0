/*
 * Extends Result with a data list of Device entries; the list reads null when unset.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.Device;
import java.util.List;

public class DeviceList extends Result {

	private List<Device> data;

	public List<Device> getData() {
		return data;
	}

	public void setData(List<Device> data) {
		this.data = data;
	}
}

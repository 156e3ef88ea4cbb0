/*
 * Result subclass whose data payload is a list of GWMember entries, exposed through plain
 * accessors.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.GWMember;

import java.util.List;

public class GWMemberList extends Result {

	private List<GWMember> data;

	public List<GWMember> getData() {
		return data;
	}

	public void setData(List<GWMember> data) {
		this.data = data;
	}
}

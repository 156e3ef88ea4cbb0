/*
 * Reply that carries a single Notice in data, next to the inherited Result flag and error text.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.Notice;

public class NoticeDetailRev extends Result {

	private Notice data;

	public Notice getData() {
		return data;
	}

	public void setData(Notice data) {
		this.data = data;
	}
}

/*
 * Extends Result with a single VideoList object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.VideoList;

public class VideoRev extends Result {
	
	private VideoList data;

	public VideoList getData() {
		return data;
	}

	public void setData(VideoList data) {
		this.data = data;
	}
}

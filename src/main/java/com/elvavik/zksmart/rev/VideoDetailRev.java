/*
 * Extends Result with a single VideoMsg object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.VideoMsg;

public class VideoDetailRev extends Result {

	private VideoMsg data;

	public VideoMsg getData() {
		return data;
	}

	public void setData(VideoMsg data) {
		this.data = data;
	}
	
	
}

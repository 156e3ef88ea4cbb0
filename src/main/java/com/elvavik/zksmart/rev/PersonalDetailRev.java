/*
 * Extends Result with a single PersonalDetail object as its data payload.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.PersonalDetail;

public class PersonalDetailRev extends Result {

	private PersonalDetail data;

	public PersonalDetail getData() {
		return data;
	}

	public void setData(PersonalDetail data) {
		this.data = data;
	}
	
	
}

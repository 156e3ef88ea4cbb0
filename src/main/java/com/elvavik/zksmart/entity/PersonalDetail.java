/*
 * Holds truename and tel as text with plain accessors; neither value is validated.
 */
package com.elvavik.zksmart.entity;

/**
 * 个人资料 (PersonalDetailRev.data)
 */
public class PersonalDetail {

	private String truename;
	private String tel;

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}

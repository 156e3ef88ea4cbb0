/*
 * Holds userName, phoneNum and phoneMac as text.
 */
package com.elvavik.zksmart.entity;

/**
 * 用户信息 (memberinfo)
 */
public class UserInfo {

	private String userName;
	private String phoneNum;
	private String phoneMac;

	/**
	 * The empty constructor lets code create an instance and fill it through setters, as
	 * reflection-based mappers do.
	 */
	public UserInfo() {
	}

	public UserInfo(String userName, String phoneNum, String phoneMac) {
		this.userName = userName;
		this.phoneNum = phoneNum;
		this.phoneMac = phoneMac;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhoneMac() {
		return phoneMac;
	}

	public void setPhoneMac(String phoneMac) {
		this.phoneMac = phoneMac;
	}
}

/*
 * Holds a single code string, null until set.
 */
package com.elvavik.zksmart.entity;

/**
 * 邀请码 (gw/code)
 */
public class InviCode {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

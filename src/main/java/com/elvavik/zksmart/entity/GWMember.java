/*
 * Holder for one gateway member: an int id and five text fields, all with plain accessors and no
 * validation.
 */
package com.elvavik.zksmart.entity;

/**
 * 网关成员 (gw/members)
 */
public class GWMember {

	private int id;
	private String name;
	private String phonenum;
	private String phonemac;
	/**
	 * ishost is text rather than a boolean, so any test of it has to compare strings.
	 */
	private String ishost;
	private String no;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getPhonemac() {
		return phonemac;
	}

	public void setPhonemac(String phonemac) {
		this.phonemac = phonemac;
	}

	public String getIshost() {
		return ishost;
	}

	public void setIshost(String ishost) {
		this.ishost = ishost;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}

/*
 * Holds three String values: no, gwmac and rootmac.
 */
package com.elvavik.zksmart.entity;

public class InvitedInfo {

	private String no;
	private String gwmac;
	private String rootmac;
	
	
	
	/**
	 * Only the rootmac accessors are synchronized. Reads and writes of rootmac from different
	 * threads therefore lock this instance and see each other's updates; no and gwmac get no such
	 * guarantee.
	 */
	public synchronized String getRootmac() {
		return rootmac;
	}
	public synchronized void setRootmac(String rootmac) {
		this.rootmac = rootmac;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getGwmac() {
		return gwmac;
	}
	public void setGwmac(String gwmac) {
		this.gwmac = gwmac;
	}
	
}

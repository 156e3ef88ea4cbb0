/*
 * Stores the parts of one gateway message as strings with plain accessors. The only logic is a
 * default returned for a missing MAC address.
 */
package com.elvavik.zksmart.entity;

public class GateWayData  {//网关发送过来的数据
	private String data;
	private String GW_mac_address;//设备网关mac地址
	private String name;
	private String type;//设备类型
	private String commondno;//命令号
	private String funcationCode;
	private String bool;//布防撤防
	
	
	
	
	/**
	 * FINISH_CODE and OVER_CODE are blank finals, so every constructor must assign each of them
	 * exactly once; this one sets 0 and 0x0A.
	 */
	public GateWayData(){
		FINISH_CODE=0;
		OVER_CODE=0x0A;
	}
	private final int FINISH_CODE;
	private final int OVER_CODE;
	
	public String getFuncationCode() {
		return funcationCode;
	}
	public void setFuncationCode(String funcationCode) {
		this.funcationCode = funcationCode;
	}
		
	public String getCommondno() {
		return commondno;

	}
	public void setCommondno(String commondno) {
		this.commondno = commondno;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * When no MAC was set, returns a fixed twelve-character string of zeros instead of null, so
	 * callers get a non-null value. The field itself stays null.
	 */
	public String getGW_mac_address() {
		return GW_mac_address==null?"000000000000":GW_mac_address;
	}
	public void setGW_mac_address(String gW_mac_address) {
		GW_mac_address = gW_mac_address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	public String getData() {
		return data;
	}
	public String getBool() {
		return bool;
	}
	public void setBool(String bool) {
		this.bool = bool;
	}
	
}

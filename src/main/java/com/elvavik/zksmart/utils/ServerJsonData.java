/*
 * Builds the JSON request sent to the relay servers from a GateWayTools. The constructor snapshots
 * the session id, timestamp, gateway MAC, function code and phone MAC, and getJsonData assembles
 * them into one object. The command ID and data fields are derived again on each call rather than
 * sent as stored.
 */
package com.elvavik.zksmart.utils;

import android.util.Base64;

/**
 * 
 * @Description 服务器通信实体类
 * 
 */
public class ServerJsonData {
	private String sid;
	// 时间戳
	private String time;
	// 网关MAC
	private String gwmac;
	// 功能码
	private String commondno;
	// 服务器通信唯一识别码
	private String commondID;
	// 发送数据包
	private String data;
	// 手机mac
	private String phoneMac;
	private GateWayTools tools;

	public ServerJsonData() {
	}

	public ServerJsonData(String sid, GateWayTools tools) {
		this.tools = tools;
		this.sid = sid;
		// Twelve-digit timestamp, also used in commondID, so two requests from one phone within
		// the same second get the same ID.
		this.time = tools.getTime("yyMMddHHmmss");
		gwmac = tools.getData().getGW_mac_address();
		commondno = tools.getData().getFuncationCode();
		// 发送数据包
		if (data != null) {
			data = new String(tools.getServiceToGWData().toByteArray());
		}
		phoneMac = tools.getPhoneMac() + "cmd";
		// The raw ID is the phone MAC followed by the timestamp; getCommondID hashes it before
		// sending.
		commondID = tools.getPhoneMac() + time;

	}

	/**
	 * json对象整合 {“sid”,”commondno”:”功能码”,”commondID” :”服务器通信唯一识别
	 * 码”,”phoneMac”:”手机mac”,”gwmac”:”网关mac”,”time”:”时间戳”,”data”:”发送数据包”}
	 */
	public String getJsonData() {
		// Values are inserted as they are, between quotes; the data field comes from getData, so
		// setData has no effect on the output.
		StringBuffer sb = new StringBuffer();
		return sb.append(
				"{\"sid\":\"" + sid + "\",\"commondno\":\"" + commondno
						+ "\",\"commondID\":\"" + getCommondID()
						+ "\",\"phoneMac\":\"" + phoneMac + "\",\"gwmac\":\""
						+ gwmac + "\",\"time\":\"" + time + "\",\"data\":\""
						+ getData() + "\"}").toString();
	}

	public String getGwmac() {
		return gwmac;
	}

	public void setGwmac(String gwmac) {
		this.gwmac = gwmac;
	}

	public String getCommondno() {
		return commondno;
	}

	public void setCommondno(String commondno) {
		this.commondno = commondno;
	}

	/*
	 * 返回commondID（手机mac加时间戳）按UTF-8编码后的MD5值
	 */
	public String getCommondID() {
		return MD5Util.MD5Encode(commondID, "UTF-8");
	}

	public void setCommondID(String commondID) {
		this.commondID = commondID;
	}

	public String getData() {
		// Base64.DEFAULT inserts line breaks, and removing them keeps the value on one line inside
		// the JSON string. Needs tools, which the no-argument constructor leaves null.
		return new String(Base64.encode(tools.getServiceToGWData()
				.toByteArray(), Base64.DEFAULT)).replace("\n", "");
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPhoneMac() {
		return phoneMac;
	}

	public void setPhoneMac(String phoneMac) {
		this.phoneMac = phoneMac;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}

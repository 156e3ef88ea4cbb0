/*
 * Builds the byte packets sent to a gateway during local configuration. Each public getter picks
 * one function code and hands the gateway MAC, that code and the constructor's content to
 * GateWayTools.getServiceToGWData, so the four packets differ only in code. Every call builds a
 * new GateWayData and a new packet.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

import com.elvavik.zksmart.entity.GateWayData;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 局域网配置网关(TCP 25000)的数据包, 格式与GateWayTools.getServiceToGWData相同, 内容作为数据
 */
public class TcpPacket {

	/** 网关密码校验 */
	public static final String CODE_PASSWORD = "101";
	/** 服务器地址 */
	public static final String CODE_SERVER_IP = "102";
	/** 手机号码 */
	public static final String CODE_PHONE = "103";
	/** 退出配置 */
	public static final String CODE_EXIT = "104";

	private Context context;
	private String gwMac;
	private String content;

	public TcpPacket(Context context, String gwMac, String content) {
		this.context = context;
		this.gwMac = gwMac;
		this.content = content;
	}

	/**
	 * The same content goes with every code, so a different payload needs a new TcpPacket.
	 */
	private ByteArrayBuffer getPacket(String funcationCode) {
		GateWayData data = new GateWayData();
		data.setGW_mac_address(gwMac);
		data.setFuncationCode(funcationCode);
		data.setData(content);
		return new GateWayTools(context, data).getServiceToGWData();
	}

	public ByteArrayBuffer getHexBytes() {
		return getPacket(CODE_PASSWORD);
	}

	public ByteArrayBuffer getHexIPBytes() {
		return getPacket(CODE_SERVER_IP);
	}

	public ByteArrayBuffer getHexPhoneBytes() {
		return getPacket(CODE_PHONE);
	}

	public ByteArrayBuffer getHexExitBytes() {
		return getPacket(CODE_EXIT);
	}
}

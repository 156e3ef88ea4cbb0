/*
 * Builds the byte frame sent to a gateway: a fixed prefix, a four-digit length, a body and a
 * three-digit checksum. The body holds the gateway MAC, the phone or root MAC and a zero block,
 * each XORed with the current timestamp. Then come the timestamp, the function code, and either
 * one GateWayData's fields or a list of entries. data must be set before getServiceToGWData is
 * called, and rootMac, when set, replaces the phone MAC.
 */
package com.elvavik.zksmart.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.entity.GateWayData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class GateWayTools {

	private GateWayData data;
	private Context context;
	
	private List<GateWayData> mutilData = new ArrayList<GateWayData>();
	
	private ByteArrayBuffer bytes;
	
	private String rootMac;
	
	private int finishCode = 1;
	
	public GateWayTools(){
		bytes = new ByteArrayBuffer(200);
	}
	
	public GateWayTools(Context context) {
		this.context = context;
		bytes = new ByteArrayBuffer(200);
	}
	
	public GateWayTools(Context context,GateWayData data){
		this.context = context;
		this.data = data;
		bytes = new ByteArrayBuffer(200);
	}

	public String getPhoneMac(){
		return Zksmart.zksmart.getPhoneMac();
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getTime(String formats){
		SimpleDateFormat sdf=new SimpleDateFormat(formats);
		Date date=new Date();
		return sdf.format(date);
	}
	
	private String getDataForGW(){
		StringBuffer sb = new StringBuffer();
		
		// Single-item fields are used only when no list entries were added. A non-empty commondno,
		// type, bool or name sets finishCode to 0, so a 0 terminator byte follows; data alone does
		// not. finishCode starts at 1 and is never set back.
		if (mutilData.size() <= 0) {
			if (!"".equals(data.getCommondno()) && data.getCommondno() != null) {
				finishCode = 0;
				sb.append(data.getCommondno());
			}
			if (!"".equals(data.getData()) && data.getData() != null) {
				sb.append(data.getData());
			}
			if (!"".equals(data.getType()) && data.getType() != null) {
				sb.append(data.getType());
				finishCode = 0;
			}
			if (!"".equals(data.getBool()) && data.getBool() != null) {
				sb.append(data.getBool());
				finishCode = 0;
			}
			if (!"".equals(data.getName()) && data.getName() != null) {
				sb.append(data.getName());
				finishCode = 0;
			}
		}
		
		
		return sb.toString();
	}
	
	@SuppressLint("DefaultLocale")
	public ByteArrayBuffer getServiceToGWData(){
		ByteArrayBuffer buff = new ByteArrayBuffer(100);
		// bytes is a field that is never cleared, so a second call appends another whole frame
		// after the first.
		bytes.append("+is2c".getBytes(), 0, "+is2c".getBytes().length);
		byte[] times = getTime("yyMMddHHmmss").getBytes();
		byte[] server_mac = data.getGW_mac_address().toUpperCase().getBytes();
		byte[] phone_mac;
		if(rootMac != null){
			phone_mac = rootMac.getBytes();
		}else{
			phone_mac = getPhoneMac().getBytes();
		}
		byte[] random = "000000000000".getBytes();
		// Each MAC must be at least 12 bytes long. Byte i is XORed with time character i, and
		// append(int) stores the low byte.
		for(int i=0;i<12;i++){
			buff.append(server_mac[i]^times[i]);
		}
		for(int i=0;i<12;i++){
			buff.append(phone_mac[i]^times[i]);
		}
		for(int i=0;i<12;i++){
			buff.append(random[i]^times[i]);
		}
		buff.append(times, 0, times.length);
		buff.append(data.getFuncationCode().getBytes(), 0, data.getFuncationCode().getBytes().length);
		if(!"".equals(getDataForGW())){
			buff.append(getDataForGW().getBytes(), 0, getDataForGW().getBytes().length);
		}
		if(mutilData.size() > 0){
			for(GateWayData g : mutilData){
				StringBuffer s = new StringBuffer();
				s.append(g.getCommondno());
				s.append(g.getData());
				// A null commondno or data is appended as the text null, and each entry ends with
				// a 0 byte.
				buff.append(s.toString().getBytes(), 0, s.toString().getBytes().length);
				buff.append(0);
			}
		}else{
			if(finishCode == 0){
				buff.append(finishCode);
			}
		}
		buff.append(10);
		// The extra 12 covers the 5-byte prefix, the 4-digit length and the 3-digit checksum, so
		// dataLen is the full frame length. Example: 36 XOR bytes, 12 time bytes, a 2-byte
		// function code and a newline give 51, so the field is 0063 and the frame is 63 bytes
		// long.
		int dataLen = buff.toByteArray().length + 4 + 4 + 2 + 3 - 1;
		String lengthFormat = String.format("%04d", dataLen);
		bytes.append(lengthFormat.getBytes(), 0, lengthFormat.getBytes().length);
		bytes.append(buff.toByteArray(), 0, buff.toByteArray().length);
		int verify = 0x00;
		for(int j=0;j<bytes.toByteArray().length;j++){
			// Sums the signed bytes of prefix, length and body modulo 256. Masking after each step
			// gives the same value as an unsigned sum, so a total of 300 is written as 044.
			verify = (verify + bytes.toByteArray()[j]) & 0xFF;
		}
		
		
		String checksum = String.format("%03d", verify);
		bytes.append(checksum.getBytes(), 0, checksum.getBytes().length);
		return bytes;
	}
	
	public GateWayData getData() {
		return data;
	}

	public void setData(GateWayData data) {
		this.data = data;
	}

	public void addMutilData(GateWayData gwd){
		mutilData.add(gwd);
	}
	
	public List<GateWayData> getMutilData() {
		return mutilData;
	}

	public void setMutilData(List<GateWayData> mutilData) {
		this.mutilData = mutilData;
	}

	public String getRootMac() {
		return rootMac;
	}

	public void setRootMac(String rootMac) {
		this.rootMac = rootMac;
	}
	
}

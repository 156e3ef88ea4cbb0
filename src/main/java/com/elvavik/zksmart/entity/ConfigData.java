/*
 * Serializable holder for one configuration item: an int id and parentid, four text fields, and a
 * nested CmdData.
 */
package com.elvavik.zksmart.entity;

import java.io.Serializable;

/**
 * 配置项 (UserConfigs.json / Configs.json 中 config 数组的一项)
 */
public class ConfigData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and parentid are ints, so absent values read 0.
	 */
	private int id;
	private int parentid;
	private String type;
	private String cmdtitle;
	private String value;
	private String status;
	/**
	 * CmdData is also Serializable, which Java needs in order to serialize a ConfigData that holds
	 * one; a nested type that is not serializable would throw NotSerializableException.
	 */
	private CmdData cmddata;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCmdtitle() {
		return cmdtitle;
	}

	public void setCmdtitle(String cmdtitle) {
		this.cmdtitle = cmdtitle;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public CmdData getCmddata() {
		return cmddata;
	}

	public void setCmddata(CmdData cmddata) {
		this.cmddata = cmddata;
	}
}

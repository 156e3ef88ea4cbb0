/*
 * Serializable holder for one gateway command: seven text fields with plain accessors, and any
 * field never set reads as null.
 */
package com.elvavik.zksmart.entity;

import java.io.Serializable;

/**
 * 网关命令数据 (配置文件 cmddata / status 列表)
 */
public class CmdData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When Gson fills this class, each field name is the JSON key it reads, so renaming a field
	 * changes the format.
	 */
	private String funcationCode;
	private String commondno;
	private String data;
	private String type;
	private String bool;
	private String name;
	private String title;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBool() {
		return bool;
	}

	public void setBool(String bool) {
		this.bool = bool;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

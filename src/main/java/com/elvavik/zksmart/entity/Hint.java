/*
 * Serializable holder for one push message: an int id and seven text fields, with plain accessors
 * and no validation.
 */
package com.elvavik.zksmart.entity;

import java.io.Serializable;

/**
 * 推送消息 (hint_list)
 */
public class Hint implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id is an int, so an absent id reads 0 rather than null.
	 */
	private int id;
	private String gwid;
	private String type;
	private String title;
	private String content;
	private String extend;
	/**
	 * publishtime is text and is not parsed here, so sorting by it depends on its string form.
	 */
	private String publishtime;
	private String gwname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGwid() {
		return gwid;
	}

	public void setGwid(String gwid) {
		this.gwid = gwid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getGwname() {
		return gwname;
	}

	public void setGwname(String gwname) {
		this.gwname = gwname;
	}
}

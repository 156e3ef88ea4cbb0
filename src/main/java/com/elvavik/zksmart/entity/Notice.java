/*
 * Holder for one notice: id, title, content and publishtime, all kept as text with nothing parsed.
 * The id is a String here, not a number.
 */
package com.elvavik.zksmart.entity;

/**
 * 通知公告 (system/notice, system/noticedetail)
 */
public class Notice {

	private String id;
	private String title;
	private String content;
	private String publishtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
}

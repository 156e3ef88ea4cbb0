/*
 * Holds update details: an int result, which reads 0 when unset, plus url, publish and version as
 * Strings; nothing here compares versions.
 */
package com.elvavik.zksmart.entity;

/**
 * 版本更新信息
 */
public class UpdateInfo {

	private int result;
	private String url;
	private String publish;
	private String version;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

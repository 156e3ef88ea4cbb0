/*
 * Holds a command reply. result is a String, not an int, so success checks have to compare text.
 */
package com.elvavik.zksmart.entity;

/**
 * 网关命令回复 {"result":..,"text":..}
 */
public class ReceiveResult {

	private String result;
	private String text;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

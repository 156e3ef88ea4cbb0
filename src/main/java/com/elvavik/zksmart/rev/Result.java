package com.elvavik.zksmart.rev;

/**
 * 所有接口回复的公共部分: result 为 1 表示成功, 否则 error 为错误信息
 */
public class Result {

	private int result;
	private String error;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}

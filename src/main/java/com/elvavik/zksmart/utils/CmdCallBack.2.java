package com.elvavik.zksmart.utils;

public interface CmdCallBack {
	public void cmdResult(int code);
}

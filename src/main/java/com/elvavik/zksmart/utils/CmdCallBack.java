/*
 * Passes one integer result code to the registered implementer.
 */
package com.elvavik.zksmart.utils;

/**
 * 成功发送命令后的回调
 */
public interface CmdCallBack {
	void cmdResult(int result);
}

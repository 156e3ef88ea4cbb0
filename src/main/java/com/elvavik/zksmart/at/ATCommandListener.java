/*
 * Callbacks that ATCommand invokes from its worker and UDP receive threads, so UI work has to be
 * posted to the main thread.
 */
package com.elvavik.zksmart.at;

/**
 * AT命令结果回调
 */
public interface ATCommandListener {

	public void onSendFile(boolean success);

	public void onReset(boolean success);

	public void onReload(boolean success);

	public void onResponseOfSendFile(String response);

	/** 模块的回复原文 */
	public void onResponse(String response);

	public void onEnterCMDMode(boolean success);
}

/*
 * Single-method callback; implementers put their follow-up work in complet, which takes no
 * arguments and returns nothing.
 */
package com.elvavik.zksmart.utils;

/**
 * 视频上传完成回调
 */
public interface VideoRollBack {
	public void complet();
}

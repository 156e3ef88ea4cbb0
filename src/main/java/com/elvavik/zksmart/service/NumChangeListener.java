/*
 * Single-method callback interface; notifyNum takes no arguments and returns nothing.
 */
package com.elvavik.zksmart.service;

/**
 * 消息计数改变的监听器
 */
public interface NumChangeListener {
	public void notifyNum();
}

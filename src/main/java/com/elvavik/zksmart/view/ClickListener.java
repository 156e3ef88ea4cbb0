/*
 * Callback whose single no-argument method close() returns nothing.
 */
package com.elvavik.zksmart.view;

public interface ClickListener{
	public void close();
}

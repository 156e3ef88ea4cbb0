/*
 * Callback whose single no-argument method clear() returns nothing.
 */
package com.elvavik.zksmart.view;

public interface ClearListener{
	public void clear();
}

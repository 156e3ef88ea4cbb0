/*
 * Single-method callback with no arguments or result; implementers start their search in search().
 */
package com.elvavik.zksmart.view;

public interface SearchListener {
	public void search();
}

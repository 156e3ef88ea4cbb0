/*
 * Holds one private int total, which defaults to 0; it has no accessors.
 */
package com.elvavik.zksmart.entity;

public class HintData {
	private int total;
	
}

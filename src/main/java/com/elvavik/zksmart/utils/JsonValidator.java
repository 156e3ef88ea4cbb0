/*
 * Accepts a string only when its first JSON value is an object or an array; null, bare literals
 * such as a number, and parse errors all give false.
 */
package com.elvavik.zksmart.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 判断字符串是否为合法的JSON
 */
public class JsonValidator {

	public boolean validate(String json) {
		if (json == null) {
			return false;
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}
}

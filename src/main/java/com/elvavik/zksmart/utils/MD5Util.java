/*
 * Hashes the text encoded in the named charset, or in the platform default when charset is null.
 */
package com.elvavik.zksmart.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** 32位小写MD5 */
	public static String MD5Encode(String origin, String charset) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(charset == null ? origin.getBytes() : origin.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF keeps negative bytes in 00..ff, and %02x keeps leading zeros,
				// e.g. 0x0a gives "0a".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown charset ends here, returning null.
			e.printStackTrace();
			return null;
		}
	}
}

package com.lanreza.vmplayer.util;

import java.security.MessageDigest;

public class HashUtil {

	/**
	 * SHA-1 of the UTF-8 bytes as 40 lowercase hex digits.
	 */
	public static String sha1(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] digest = md.digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}

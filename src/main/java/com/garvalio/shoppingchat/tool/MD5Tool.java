/*
 * Hashes the UTF-8 bytes of the text with MD5 or SHA-1 and returns lowercase hex, wrapping any
 * checked failure in a RuntimeException.
 */
package com.garvalio.shoppingchat.tool;

import java.security.MessageDigest;

/**
 * 摘要工具:结果为小写十六进制
 */
public class MD5Tool {

	public static String Md5(String text) {
		return digest("MD5", text);
	}

	public static String sha1(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a negative byte such as -1 into 255, which prints as
				// "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

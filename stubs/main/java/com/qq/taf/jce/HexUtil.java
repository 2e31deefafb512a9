/*
 * Stand-in for the JCE (TAF) library's HexUtil, which cannot be had here: only the byte-to-hex
 * conversion the project calls.
 */
package com.qq.taf.jce;

public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two digits a byte; null for null. */
	public static String bytes2HexStr(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
			hex[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(hex);
	}
}

package com.tencent.util;

import java.io.UnsupportedEncodingException;

public class MSFUtil {

	/**
	 * The GBK bytes of text, or null when the encoding fails.
	 */
	public static byte[] getGBKBytes(String text) {
		try {
			// The charset is named by string, hence the checked exception. Callers get null, not
			// an empty array.
			return text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}

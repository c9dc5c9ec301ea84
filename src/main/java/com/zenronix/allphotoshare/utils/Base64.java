/*
 * Wraps Android's Base64 encoder to give standard Base64 text on a single line.
 */
package com.zenronix.allphotoshare.utils;

public class Base64 {

	/**
	 * Encodes the bytes as standard Base64 on one line, with no line breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

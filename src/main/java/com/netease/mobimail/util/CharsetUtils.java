/*
 * Converts between bytes and strings through ISO-8859-1, which maps each byte to one char and
 * back, so the Latin-1 pair round-trips arbitrary bytes.
 */
package com.netease.mobimail.util;

import java.io.UnsupportedEncodingException;

public final class CharsetUtils {

	public static String bytesToLatin1(final byte[] data) {
		try {
			return new String(data, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}
	
	public static byte[] latin1ToBytes(final String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
	
	static public String decodeWithFuzzyCharset(final byte[] data) {
		// Delegates to the native CharsetFuzzyIdentification, passing GB2312 as the default
		// encoding argument.
		return NativeHelper.CharsetFuzzyIdentification(data, "GB2312"); 
	}
}

/*
 * Loads native_helper at class initialization and declares its charset-identification entry point.
 */
package com.netease.mobimail.util;

public final class NativeHelper {
	static {
		System.loadLibrary("native_helper");
	}
	public native static String CharsetFuzzyIdentification(byte[] data, String defaultEncoding);
}

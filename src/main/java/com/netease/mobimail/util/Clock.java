/*
 * Overridable source of the current time in milliseconds, shared through INSTANCE.
 */
package com.netease.mobimail.util;

public class Clock {

	protected Clock() {
	}

	public static final Clock INSTANCE = new Clock();

	public long currentMillis() {
		return System.currentTimeMillis();
	}
}

/*
 * Enumerates MIME part roles with codes equal to their declaration order; fromValue turns any code
 * outside 0 to 4 into UNKNOWN.
 */
package com.netease.mobimail.model;

public enum PartType {
	HTML_CONTENT(0), TEXT_CONTENT(1), INLINE(2), ATTACHMENT(3), UNKNOWN(4);

	private int value = 0;

	private PartType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static PartType fromValue(int value) {
		if (value < 0 || values().length <= value) {
			return UNKNOWN;
		} else {
			return values()[value];
		}
	}
}

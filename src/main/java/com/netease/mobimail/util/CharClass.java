/*
 * Declares four character-class constants with no fields or behaviour attached.
 */
package com.netease.mobimail.util;

public enum CharClass {
	CHAR_EN,
	CHAR_CN,
	CHAR_DIG,
	CHAR_OTHER
}

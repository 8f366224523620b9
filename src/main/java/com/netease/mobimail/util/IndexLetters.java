package com.netease.mobimail.util;

/**
 * The letters of the contact index bar: A to Z, then '#' for names that start with no letter.
 */
public final class IndexLetters {
	public static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };
}

package com.netease.mobimail.util;

import java.util.regex.Pattern;

/**
 * Patterns for mail addresses.
 */
public final class EmailPatterns {
	private static final String EMAIL = "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

	/**
	 * A bare address, such as a@b.com.
	 */
	public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL);

	/**
	 * A bare address, or one in angle brackets after an optional (quoted) display name, such as
	 * "Li Lei" &lt;a@b.com&gt;.
	 */
	public static final Pattern ADDRESS_PATTERN = Pattern.compile("\\s*(?:(?:\"[^\"]*\"|[^<>\"]*?)\\s*<\\s*" + EMAIL + "\\s*>|" + EMAIL + ")\\s*");
}

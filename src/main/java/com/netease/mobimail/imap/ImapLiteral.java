/*
 * Base for every IMAP atom-like value: subclasses supply the raw text and a byte stream, and this
 * class derives number parsing and case-insensitive text tests from text().
 */
package com.netease.mobimail.imap;

import java.io.InputStream;

public abstract class ImapLiteral extends ImapElement {
	static final byte[] EMPTY_BYTES = new byte[0];
	public static final ImapLiteral NIL = new ImapNil();
	
	/**
	 * number is cached only after a successful parse, so a non-numeric text is parsed again on
	 * every isNumber call.
	 */
	private boolean numberParsed = false;
	private Long number = 0L;
	
	public final boolean isNumber() {
		if (!numberParsed) {
			try {
				number = Long.parseLong(text());
				numberParsed = true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	public final Long getNumber() {
		// Non-numeric literals report 0: text "abc" gives 0, while "42" gives 42.
		return (isNumber() ? number : Long.valueOf(0));
	}
	
	public final boolean equalsText(String text) {
		return (text == null ? false : text().equalsIgnoreCase(text));
	}

	public final boolean startsWithText(String text) {
		if (text == null) {
			return false;
		} else {
			String value = text();
			// Case-insensitive prefix test: "[ALERT] x" starts with "[alert]", and a prefix longer
			// than the text gives false.
			return (value.length() >= text.length() &&
					value.substring(0, text.length()).equalsIgnoreCase(text));
		}
	}
	
	public boolean isEmpty() {
		return (text().length() == 0);
	}

	@Override
	public boolean isAtom() {
		return true;
	}

	@Override
	public boolean isList() {
		return false;
	}
	
	public abstract String text();
	
	public abstract InputStream openStream();
}

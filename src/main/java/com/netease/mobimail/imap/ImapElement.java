/*
 * Base of parsed IMAP reply elements; callers test isAtom or isList before casting.
 */
package com.netease.mobimail.imap;

public abstract class ImapElement {
	public static final ImapElement EMPTY = new EmptyElement();

	public abstract boolean isAtom();

	public abstract boolean isList();
}

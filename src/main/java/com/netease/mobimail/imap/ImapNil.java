/*
 * The NIL value, shared as ImapLiteral.NIL: its text is empty and its stream reads the shared
 * zero-length array.
 */
package com.netease.mobimail.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class ImapNil extends ImapLiteral {
	@Override
	public String text() {
		return "";
	}

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(EMPTY_BYTES);
	}
}

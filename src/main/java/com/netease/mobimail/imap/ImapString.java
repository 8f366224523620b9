/*
 * A literal backed by a String already in memory, such as a quoted string, atom or text line built
 * by the parser; openStream re-encodes it as Latin-1 bytes.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.util.CharsetUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImapString extends ImapLiteral {
	private String value;

	public ImapString(String value) {
		this.value = value;
	}
	
	@Override
	public String text() {
		return value;
	}

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(CharsetUtils.latin1ToBytes(value));
	}
}

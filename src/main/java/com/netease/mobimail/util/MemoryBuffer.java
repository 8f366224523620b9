/*
 * In-memory LineWriter: lines accumulate in a StringBuilder and writeLine appends CRLF. openStream
 * and length each re-encode the whole buffer with the default charset, so length counts bytes, not
 * chars.
 */
package com.netease.mobimail.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MemoryBuffer extends LineWriter {
	private StringBuilder buffer = new StringBuilder();

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(buffer.toString().getBytes());
	}

	@Override
	public void write(String line) {
		buffer.append(line);
	}

	@Override
	public void writeLine(String line) {
		write(line);
		buffer.append("\r\n");
	}

	@Override
	public long length() {
		return buffer.toString().getBytes().length;
	}
}

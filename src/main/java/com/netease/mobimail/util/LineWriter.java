package com.netease.mobimail.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A buffer that a message is written into line by line and then read back as a stream.
 */
public abstract class LineWriter {

	public abstract InputStream openStream();

	public abstract void write(String line) throws IOException;

	public abstract void writeLine(String line) throws IOException;

	public abstract long length();

	/**
	 * Bytes written here go into the buffer as text, one char per byte (the callers write ASCII,
	 * such as base64).
	 */
	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				LineWriter.this.write(String.valueOf((char) (b & 0xff)));
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				LineWriter.this.write(new String(b, off, len, "ISO-8859-1"));
			}
		};
	}
}

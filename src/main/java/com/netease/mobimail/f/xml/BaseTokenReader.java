/*
 * Wraps a PeekInputStream for subclasses that read characters one at a time, turning the stream's
 * -1 end marker into an IOException so callers never handle it. peek lets the skip loops look
 * ahead and stop before consuming the first character that does not match.
 */
package com.netease.mobimail.f.xml;

import com.netease.mobimail.io.PeekInputStream;

import java.io.IOException;
import java.util.List;

public abstract class BaseTokenReader {

	protected PeekInputStream input;

	public BaseTokenReader(PeekInputStream input) {
		this.input = input;
	}

	protected int peek() throws IOException {
		int rc = this.input.peek();
		if (rc == -1) {
			throw endOfStreamException();
		} else {
			return rc;
		}
	}

	protected int read() throws IOException {
		int rc = this.input.read();
		if (rc == -1) {
			throw endOfStreamException();
		} else {
			return rc;
		}
	}

	protected void expect(char ch) throws IOException {
		int c = read();
		if (c != ch) {
			throw new IOException(String.format("expected %c but got %c",
					ch, (char) c));
		}
	}

	protected static IOException endOfStreamException() {
		return new IOException("end of stream");
	}

	/**
	 * chars must hold Character objects, because each peeked int is boxed as a Character for
	 * contains. Running out of input while skipping throws.
	 */
	protected void skipListedChars(List chars) throws IOException {
		int c = peek();
		while (chars.contains((char) c)) {
			read();
			c = peek();
		}
	}

	protected void skipChar(char ch) throws IOException {
		int c = peek();
		while (c == ch) {
			read();
			c = peek();
		}
	}
}

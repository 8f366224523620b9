/*
 * Reads an IMAP literal of known length fully into a byte array and exposes it as a Latin-1 string
 * or a new in-memory stream.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.io.ProgressInputStream;
import com.netease.mobimail.util.CharsetUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImapMemoryLiteral extends ImapLiteral {
	private byte[] bytes;
	
	public ImapMemoryLiteral(ProgressInputStream in) throws IOException {
		bytes = new byte[in.getTotal()];
		int offset = 0;
		
		// read may return fewer bytes than asked, so this loops until the array is full; at end of
		// stream it stops, and the unread tail stays zero.
		while (offset < bytes.length) {
			int read = in.read(bytes, offset, bytes.length - offset);
			if (-1 != read) {
				offset += read;
			} else {
				break;
			}
		}
	}
	
	@Override
	public String text() {
		return CharsetUtils.bytesToLatin1(bytes);
	}

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(bytes);
	}
}

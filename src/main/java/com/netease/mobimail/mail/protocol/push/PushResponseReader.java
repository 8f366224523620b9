/*
 * Reads push-server messages framed as a four-byte big-endian length followed by that many bytes
 * of XML, and parses each into a PushResponse.
 */
package com.netease.mobimail.mail.protocol.push;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.io.PeekInputStream;
import com.netease.mobimail.io.ProgressInputStream;
import com.netease.mobimail.f.xml.BaseTokenReader;
import com.a.xmltree.XmlDocument;
import com.xmltree.core.dom.XmlException;
import com.xmltree.core.dom.XmlParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class PushResponseReader extends BaseTokenReader {
	
	public PushResponseReader(InputStream in) {
		super(new PeekInputStream(in));
	}
	
	public PushResponse readResponse() throws MailException, IOException {
		int length = readLength();
		// The wrapper receives the frame length and no progress listener; the XML parser reads
		// through it.
		ProgressInputStream stream = new ProgressInputStream(input, length, null);
		
		try {
			XmlDocument xml = new XmlParser().parse(stream);
			return new PushResponse(length, xml);
		} catch (SAXException e) {
			e.printStackTrace();
			stream.close();
			input.close();
			// Parse failures close the input, so no later frame is read from it; a SAXException
			// becomes MailException(15) and an XmlException becomes MailException(16).
			throw new MailException(15, e.getMessage(), e);
		} catch (XmlException e) {
			input.close();
			e.printStackTrace();
			throw new MailException(16, e.getMessage(), e);
		}
	}
	
	private int readLength() throws IOException {
		byte[] buffer = new byte[4];
		int count = 0;
		// read may return fewer than four bytes, so this loops; end of stream before all four
		// arrive raises EOFException.
		while (count < buffer.length) {
			int n = input.read(buffer, count, buffer.length - count);
			if (n < 0) {
				throw new EOFException();
			}
			count += n;
		}
		
		int length = 0;
		// The masks drop the sign extension of Java's signed bytes: bytes 00 00 01 2C give 300,
		// and 0x80 in the last byte adds 128, not -128.
		length += ((int)buffer[0] << 24) & 0xff000000;
		length += ((int)buffer[1] << 16) & 0x00ff0000;
		length += ((int)buffer[2] << 8) & 0x0000ff00;
		length += buffer[3] & 0x000000ff;
		
		return length;
	}
}

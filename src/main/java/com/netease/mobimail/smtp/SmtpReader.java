/*
 * Parses SMTP reply lines from the connection stream, which is wrapped in a PeekInputStream for
 * the BaseTokenReader base. readResponse reads three code characters and one separator, then the
 * text up to CR, and then requires LF. Both StringBuilders are reused across calls.
 */
package com.netease.mobimail.smtp;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.io.PeekInputStream;
import com.netease.mobimail.f.xml.BaseTokenReader;

import java.io.IOException;
import java.io.InputStream;

public class SmtpReader extends BaseTokenReader {

	private StringBuilder lineBuffer;

	private StringBuilder codeBuffer;

	public SmtpReader(InputStream input) {
		super(new PeekInputStream(input));
		lineBuffer = new StringBuilder();
		codeBuffer = new StringBuilder();
	}

	public String readUntil(char delimiter) throws IOException {
		lineBuffer.setLength(0);

		int next = read();

		while (next != delimiter) {
			lineBuffer.append((char) next);
			next = read();
		}

		return lineBuffer.toString();
	}

	private int readCode() throws IOException {
		codeBuffer.setLength(0);
		for (int index = 0; index < 3; ++index) {
			codeBuffer.append((char) read());
		}

		// For example, '250' becomes 250; non-digit characters make Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(codeBuffer.toString());
	}

	public SmtpResponse readResponse() throws MailException, IOException {
		boolean lastLine = true;

		int code = readCode();

		// '-' after the code marks a continuation line, ' ' the final line
		int separator = read();
		switch (separator) {
		case 45:
			lastLine = false;
			break;
		case 32:
			break;
		default:
			throw new MailException(18, String.format(
					"expect - but is %c", (char) separator), null);
		}

		SmtpResponse rst = new SmtpResponse(code, lastLine);

		// The text excludes the CR. expect consumes the LF, so the next call starts at the next
		// line's code.
		String line = readUntil('\r');
		expect('\n');

		rst.setMessage(line);

		return rst;
	}

}

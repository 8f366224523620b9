/*
 * Drives an SMTP session over a SocketConnection built from the Account. A session runs connect,
 * which expects greeting 220, then ehlo, authenticate with AUTH LOGIN, mailFrom, rcptTo, sendData
 * and quit. Each command goes through readResponses, which connects lazily, writes the line and
 * collects reply lines until one marks the end. Each step checks the last reply line's code with
 * expectCode, which raises MailException 18 on a mismatch. I/O failures become MailException 4.
 */
package com.netease.mobimail.smtp;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mime.MimeUtil;
import com.netease.mobimail.net2.ProgressListener;
import com.netease.mobimail.net.Connection;
import com.netease.mobimail.net.SocketConnection;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.LineWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmtpClient {

	private Account session;

	private SmtpReader reader;

	private Connection connection;

	public SmtpClient(Account session) {
		super();
		this.session = session;
		connection = new SocketConnection();
		// The host comes from getImapHost and the port from getSortOrder of the account.
		connection.setHost(session.getImapHost());
		connection.setPort(session.getSortOrder());
	}

	public void connect() throws MailException {
		// Skipped when a connection is already open, so sendLine can call it before every command.
		if (connection != null && !connection.isConnected()) {
			try {
				// True sets SSL mode 1, which SocketConnection treats as TLS.
				if (session.isSignatureEnabled()) {
					connection.setSslMode(1);
				}
				connection.open();
				// A new reader is made on each fresh connect, so no bytes buffered from an earlier
				// socket carry over.
				reader = new SmtpReader(connection.getInputStream());
				SmtpResponse resp = reader.readResponse();
				expectCode(resp, 220);
			} catch (IOException e) {
				throw new MailException(4, e.getMessage(), e);
			}
		}
	}

	public void sendLine(String line) throws MailException {
		try {
			connect();
			connection.writeLine(line);

		} catch (IOException e) {
			throw new MailException(4, e.getMessage(), e);
		}
	}

	public List readResponses(String command) throws MailException {
		sendLine(command);
		List rst = new ArrayList();
		SmtpResponse resp = null;
		// Multi-line replies put '-' after the code on every line but the last. For example,
		// '250-SIZE' followed by '250 OK' yields two entries and stops the loop.
		do {
			try {
				resp = reader.readResponse();
				rst.add(resp);
			} catch (IOException e) {
				close();
				throw new MailException(4, e.getMessage(), e);
			}
		} while (!resp.isLastLine());
		return rst;
	}

	public void ehlo() throws MailException {
		List resps = readResponses("EHLO android/netease/mail");
		SmtpResponse resp = (SmtpResponse) resps.get(resps.size() - 1);
		// If EHLO is rejected, HELO is sent instead; only the last line of the most recent reply
		// is checked for 250.
		if (resp.getCode() != 250) {
			resps = readResponses("HELO android/netease/mail");
		}
		expectCode(
				(SmtpResponse) resps.get(resps.size() - 1), 250);

	}

	public void authenticate() throws MailException {
		List resps = readResponses("AUTH LOGIN");
		expectCode(
				(SmtpResponse) resps.get(resps.size() - 1), 334);
		// The base64 username and then the password each follow a 334 prompt, and the final reply
		// must be 235. The two values come from getFromAddress and getSendName.
		String user = CryptoUtils.base64Encode(session.getFromAddress()).trim();
		resps = readResponses(user);
		expectCode(
				(SmtpResponse) resps.get(resps.size() - 1), 334);
		String password = CryptoUtils.base64Encode(session.getSendName()).trim();
		resps = readResponses(password);
		expectCode(
				(SmtpResponse) resps.get(resps.size() - 1), 235);
	}

	public void mailFrom(String address) throws MailException {
		List resps = readResponses("MAIL FROM:<" + address + ">");
		expectCode(
				(SmtpResponse) resps.get(resps.size() - 1), 250);
	}

	public void rcptTo(List cs) throws MailException {
		List resps;
		for (Iterator i = cs.iterator(); i.hasNext();) {
			MailAddress contact = (MailAddress) i.next();
			resps = readResponses("RCPT TO:<" + contact.getMailAddress()
					+ ">");
			expectCode(
					(SmtpResponse) resps.get(resps.size() - 1), 250);
		}

	}

	public void sendData(Account session, MessageWrapper message, ProgressListener listener)
			throws MailException {
		List resps = readResponses("DATA");
		expectCode(
				(SmtpResponse) resps.get(resps.size() - 1), 354);
		LineWriter writer = MimeUtil.buildMimeMessage(session, message);
		try {
			copyData(writer.openStream(), writer.length(), listener);
			// writeLine appends CRLF, so this sends CRLF '.' CRLF: the leading CRLF ends the
			// body's last line and the dot line ends DATA.
			resps = readResponses("\r\n.");
			expectCode(
					(SmtpResponse) resps.get(resps.size() - 1), 250);
		} catch (IOException e) {
			close();
			throw new MailException(4, e.getMessage(), e);
		}
	}

	public void quit() throws MailException {
		readResponses("QUIT");
		close();
	}

	private void copyData(InputStream source, long sizeCount,
			ProgressListener listener) throws MailException, IOException {
		// Data goes in 16384-byte chunks, each flushed, so the progress count matches bytes pushed
		// to the socket stream. sizeCount is passed through unchanged as the total.
		byte[] buffer = new byte[16384];
		int readCount = 0;
		long writed = 0;
		OutputStream dest = connection.getOutputStream();

		while (-1 != (readCount = source.read(buffer))) {
			dest.write(buffer, 0, readCount);
			dest.flush();
			writed += readCount;
			if (listener != null) {
				listener.onProgress(writed, sizeCount);
			}
		}
	}

	public void close() {
		if (connection != null) {
			connection.close();
			// Setting the field to null turns a second close into a no-op.
			connection = null;
		}
	}

	private void expectCode(SmtpResponse resp, int code)
			throws MailException {
		// Only the numeric code is compared; the reply text is not examined.
		if (resp.getCode() != code) {
			throw new MailException(18, String.format(
					"expect the code is %d, but is %d", code, resp.getCode()),
					null);
		}
	}
}

/*
 * Runs one IMAP session over a socket. connect opens the socket and reads the greeting, then
 * records capability bits, sends ID when the server offers it, logs in, and passes the separator
 * from a LIST "" "" reply to the task. Every command goes through execute, which writes a numbered
 * tag and collects parsed responses up to the tagged reply. A tagged reply that is not OK fails
 * with code 8. I/O failures disconnect and become code 4, or code 31 on a socket timeout. The
 * socket, parser and selected mailbox belong to this instance alone.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.io.ProgressListener;
import com.netease.mobimail.net.Connection;
import com.netease.mobimail.net.SocketConnection;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImapConnection {
	private int capabilityFlags;
	/**
	 * Tags start at 1 and rise with each command over this object's lifetime, so the first command
	 * sent is "1 CAPABILITY".
	 */
	private final AtomicInteger tagCounter = new AtomicInteger();
	private ImapParser reader;
	private Connection socket;
	private ImapFolderListTask account;
	private String selectedMailbox;

	/**
	 * Host and port come from the task's getLoginName and getPort; TLS mode is decided later, in
	 * connect.
	 */
	public ImapConnection(ImapFolderListTask account) {
		this.socket = new SocketConnection();
		this.socket.setHost(account.getLoginName());
		this.socket.setPort(account.getPort());
		this.account = account;
		this.capabilityFlags = 0;
	}

	public void connect() throws MailException {
		// Returns early once the socket is open. The execute calls made during connect call
		// connect again, and this check lets them proceed without reopening.
		if (this.socket != null && this.socket.isConnected())
			return;
		try {
			if (this.account.getAccount().isSignatureEnabled())
				this.socket.setSslMode(1);
			this.socket.open();
			this.socket.setTimeout(60000);
			// The parser must exist before the first readResponse, which consumes the server
			// greeting.
			this.reader = new ImapParser(this.socket.getInputStream());
			this.reader.readResponse();
			parseCapabilities(getCapabilities());
			sendIdCommand();
			login();
			syncFolders();
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

	public void noop() throws MailException {
		try {
			execute("NOOP", null);
		} catch (MailException e) {
			// A failure with code 6 also closes the socket here; the error is rethrown in every
			// case.
			if (e.getErrorCode() == 6) {
				disconnect();
			}
			throw e;
		}
	}

	private void login() throws MailException {
		String command = "LOGIN " + this.account.getPassword() + " "
				+ ImapUtils.quote(this.account.getServerHost());
		try {
			execute(command, null);
		} catch (MailException e) {
			// Any login failure closes the socket, and a rejected tagged reply (code 8) is
			// reported as code 9.
			disconnect();

			if (e.getErrorCode() == 8) {
				throw new MailException(9, e
						.getMessage(), e);
			} else {
				throw e;
			}
		}
	}

	private void sendIdCommand() {
		// Skipped unless the server listed ID. A failed ID reply is printed and ignored, so login
		// still runs.
		if (!hasCapability(16))
			return;
		String command = "ID (" + this.account.getClientInfo() + ")";
		try {
			execute(command, null);
		} catch (MailException e) {
			e.printStackTrace();
		}
	}

	public void select(String mailbox) throws MailException {
		execute(
				"SELECT "
						+ ImapUtils.quote(ImapUtils.encodeFolderName(mailbox)),
				null);
		this.selectedMailbox = mailbox;
	}

	public String syncFolders() throws MailException {
		String command = "LIST \"\" \"\"";
		String type = "LIST";
		List responses = execute(command, null);
		Iterator i$ = responses.iterator();
		do {
			if (!i$.hasNext()) {
				return null;
			}
			ImapResponse response = (ImapResponse) i$.next();
			// The atom at index 2 goes to setPassword, which stores it as the account separator.
			// The method returns null whenever it completes.
			if (response.isUntaggedMatch(0, type)) {
				ImapLiteral folderLiteral = response.getAtom(2);
				account.setPassword(folderLiteral.text());
			}
		} while (true);
	}

	public boolean hasCapability(int flag) {
		return (this.capabilityFlags & flag) != 0;
	}

	// Bits: 1 STARTTLS, 2 UIDPLUS, 4 SPECIAL-USE, 8 XLIST, 16 ID
	private void parseCapabilities(ImapResponse response) {
		if (response.containsAtom("STARTTLS")) {
			this.capabilityFlags |= 1;
		}
		if (response.containsAtom("UIDPLUS")) {
			this.capabilityFlags |= 2;
		}
		if (response.containsAtom("SPECIAL-USE")) {
			this.capabilityFlags |= 4;
		}
		if (response.containsAtom("XLIST")) {
			this.capabilityFlags |= 8;
		}
		if (response.containsAtom("ID")) {
			this.capabilityFlags |= 16;
		}
	}

	public ImapResponse getCapabilities() throws MailException {
		String requestCommand = "CAPABILITY";
		String responseCommand = "CAPABILITY";
		List responses = execute(requestCommand, null);
		Iterator i$ = responses.iterator();
		ImapResponse response = null;
		do {
			if (!i$.hasNext()) {
				break;
			}
			ImapResponse r = (ImapResponse) i$.next();
			// Takes the first response whose first atom is CAPABILITY; if there is none, it throws
			// code 7.
			if (r.matchesAt(0, responseCommand)) {
				response = r;
				break;
			}
		} while (true);
		if (response == null) {
			throw new MailException(7);
		}
		return response;
	}

	private String sendTagged(String command) throws IOException, MailException {
		connect();
		String tag = Integer.toString(this.tagCounter.incrementAndGet());
		String line = tag + " " + command;
		this.socket.writeLine(line);
		return tag;
	}

	public List execute(String command, ProgressListener progressListener)
			throws MailException {
		try {
			sendTagged(command);
			this.reader.setListener(progressListener);
			List responses = readResponses();
			this.reader.setListener(null);
			return responses;
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

	private List readResponses() throws IOException, MailException {
		List responses = new ArrayList();
		do {
			try {
				ImapResponse response = this.reader.readResponse();
				responses.add(response);
				// An untagged reply is collected and reading continues; the first tagged reply
				// ends the command.
				if (response.hasTag()) {
					if (!response.isOk()) {
						throw new MailException(8);
					}
					break;
				}
			} catch (IOException e) {
				if (e.getCause() instanceof MailException) {
					MailException me = (MailException) e.getCause();
					// A parser failure that wraps MailException code 21 closes the socket and
					// surfaces that MailException instead of the IOException.
					if (me.getErrorCode() == 21) {
						disconnect();
						throw me;
					}
					throw e;
				}
				throw e;
			}
		} while (true);
		return responses;
	}

	public void disconnect() {
		if (this.socket != null)
			this.socket.close();
		this.selectedMailbox = null;
	}

	/**
	 * Disconnects first in every case, so after any I/O failure the next command goes through a
	 * full connect again.
	 */
	private MailException wrapException(IOException e) {
		disconnect();
		int code = 4;
		if (e instanceof SocketTimeoutException) {
			code = 31;
		}
		return new MailException(code, e.getMessage(), e);
	}

	public void setAccount(ImapFolderListTask account) {
		this.account = account;
		// Sets the TLS mode both on and off. A pooled connection reused for an account without
		// isSignatureEnabled therefore opens without TLS next time.
		if (this.socket != null) {
			this.socket.setHost(account.getLoginName());
			this.socket.setPort(account.getPort());
			if (this.account.getAccount().isSignatureEnabled())
				this.socket.setSslMode(1);
			else
				this.socket.setSslMode(0);
		}
	}
}

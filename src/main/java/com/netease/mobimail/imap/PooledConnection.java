/*
 * Pool entry that pairs an ImapConnection with its account id key and an availability flag. The
 * flag starts true. ImapConnectionPool sets it false on acquire and true on release, unless
 * another idle entry for the account already exists.
 */
package com.netease.mobimail.imap;

public class PooledConnection {
	private ImapConnection connection;
	private boolean available;
	private Long key;
	final ImapConnectionPool pool;

	public PooledConnection(ImapConnectionPool pool) {
		this.pool = pool;
		this.available = true;
	}

	public ImapConnection getConnection() {
		return connection;
	}

	public void setConnection(ImapConnection connection) {
		this.connection = connection;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public Long getKey() {
		return key;
	}

	public void setKey(Long key) {
		this.key = key;
	}
}

package com.netease.mobimail.imap;

import com.netease.mobimail.exception.MailException;

/**
 * Base for work on a pooled connection. Every open() needs a matching release().
 */
public abstract class ImapTask {
	protected ImapConnection connection;
	private PooledConnection pooledConnection;

	protected void open(ImapFolderListTask account) throws MailException {
		this.pooledConnection = ImapConnectionPool.getInstance().acquire(
				account);
		this.connection = this.pooledConnection.getConnection();
		this.connection.setAccount(account);
		// A pooled connection may be stale; onConnected runs whether or not the NOOP probe succeeds
		try {
			this.connection.noop();
		} catch (MailException e) {
		}
		onConnected();
	}

	/**
	 * The field is nulled before the pooled entry is handed back.
	 */
	protected void release() {
		this.connection = null;
		ImapConnectionPool.getInstance().release(pooledConnection);
	}

	protected abstract void onConnected() throws MailException;

}

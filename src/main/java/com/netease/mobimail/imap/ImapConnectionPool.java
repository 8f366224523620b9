/*
 * Keeps a process-wide map from account id to a list of pooled IMAP connections. acquire hands out
 * the first idle connection for the account, or creates one, and marks it in use. release marks it
 * idle again, unless another idle connection for that account already exists; in that case it is
 * closed and removed. clearConnections and closeConnections close idle entries when the network or
 * an account changes. Every map access is synchronized on the pool.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.receiver.NetChangeMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ImapConnectionPool {
	private HashMap connections;
	/**
	 * Package-visible so the two listeners can reach the pool. They are registered only after this
	 * field is assigned, so it is set whenever they fire.
	 */
	static ImapConnectionPool instance = null;

	public static synchronized ImapConnectionPool getInstance() {
		if (instance == null) {
			instance = new ImapConnectionPool();

			// Runs only on first creation, so each listener is registered a single time.
			NetChangeMonitor.addListener(new NetworkChangeListener());
			MailCommands.addListener(new AccountChangeListener());
		}
		return instance;
	}

	/**
	 * Disconnects every idle connection and drops every entry. A connection still held is
	 * disconnected when it is released.
	 */
	public synchronized void clearConnections() {
		if (this.connections != null) {
			for (Iterator keys = this.connections.keySet().iterator(); keys.hasNext();) {
				closeConnections((Long) keys.next());
			}
			this.connections.clear();
		}
	}

	/**
	 * Disconnects and drops the idle connections of one account; connections still held by a task
	 * stay in the pool.
	 */
	public synchronized void closeConnections(Long key) {
		if (this.connections == null || !this.connections.containsKey(key)) {
			return;
		}
		List connectionList = (List) this.connections.get(key);
		for (Iterator i$ = connectionList.iterator(); i$.hasNext();) {
			PooledConnection connection = (PooledConnection) i$.next();
			if (connection.isAvailable()) {
				connection.getConnection().disconnect();
				i$.remove();
			}
		}
	}

	private ImapConnectionPool() {
		this.connections = new HashMap();
	}

	public PooledConnection acquire(ImapFolderListTask account) {
		synchronized(this) {
			synchronized (this) {
				PooledConnection connection = null;
				Long key = account.getAccountId();
				// Example: while account 5 has one connection in use, a second acquire creates
				// another, and both stay in the list marked in use.
				if (this.connections.containsKey(key)) {
					List connectionList = (List) this.connections.get(account
							.getAccountId());
					for (Iterator i$ = connectionList.iterator(); i$.hasNext();) {
						PooledConnection connection1 = (PooledConnection) i$
								.next();
						if (!connection1.isAvailable())
							continue;
						connection = connection1;
						break;
					}
					if (connection == null) {
						connection = new PooledConnection(this);
						connection.setConnection(new ImapConnection(account));
						connection.setKey(key);
						connectionList.add(connection);
					}

					connection.setAvailable(false);
				} else {
					List connectionList = new ArrayList();
					connection = new PooledConnection(this);
					connection.setConnection(new ImapConnection(account));
					connection.setAvailable(false);
					connection.setKey(key);
					connectionList.add(connection);
					// A new account gets a fresh list holding just this in-use connection.
					this.connections.put(key, connectionList);
				}
				return connection;
			}
		}
	}

	public void release(PooledConnection connection) {
		synchronized (this) {
			if (this.connections == null || connection == null) {
				return;
			}
			if (this.connections.containsKey(connection.getKey())
					&& ((List) this.connections.get(connection.getKey())).contains(connection)) {
				List connectionList = (List) this.connections.get(connection
						.getKey());
				// Another idle connection for this account exists: drop this one instead of keeping it
				for (Iterator i$ = connectionList.iterator(); i$.hasNext();) {
					PooledConnection connection1 = (PooledConnection) i$
							.next();
					if ((connection == connection1)
							|| (!connection1.isAvailable())) {
						continue;
					}
					connection.getConnection().disconnect();
					connectionList.remove(connection);
					return;
				}
				// Reached only when no other idle connection exists, so a release never leaves two
				// idle connections for one account.
				connection.setAvailable(true);
			} else {
				// Dropped by clearConnections while held: closed instead of pooled again.
				connection.getConnection().disconnect();
			}
		}
	}
}

/*
 * Empties the shared IMAP connection pool on every reported network change.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.receiver.NetChangeListener;

final class NetworkChangeListener implements NetChangeListener {

	@Override
	public void onNetChanged(int network) {
		ImapConnectionPool.instance.clearConnections();
	}
}

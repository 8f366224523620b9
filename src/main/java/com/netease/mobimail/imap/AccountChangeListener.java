/*
 * Empties the shared IMAP connection pool whenever an account operation is reported with
 * isEditOrDelete false.
 */
package com.netease.mobimail.imap;

import com.netease.mobimail.command.OperationListener;
import com.netease.mobimail.model.Account;

final class AccountChangeListener implements OperationListener {

	@Override
	public void onOperation(Account account, boolean isEditOrDelete) {
		if (!isEditOrDelete)
			ImapConnectionPool.instance.clearConnections();
	}
}

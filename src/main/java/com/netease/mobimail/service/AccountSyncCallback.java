/*
 * Listener that BackgroundManager.init adds to MailCommands; whatever account or result it
 * reports, it requests a push restart with error code 0.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.command.OperationListener;
import com.netease.mobimail.model.Account;

class AccountSyncCallback implements OperationListener
{
	final BackgroundManager manager;
	
	AccountSyncCallback(BackgroundManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onOperation(Account account, boolean result)
	{
		manager.onPushRestartRequest(0);
	}
}

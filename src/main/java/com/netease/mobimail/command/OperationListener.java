/*
 * Notified by account tasks with the account and an on or off flag.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.model.Account;

public interface OperationListener {

	void onOperation(Account account, boolean on);
}

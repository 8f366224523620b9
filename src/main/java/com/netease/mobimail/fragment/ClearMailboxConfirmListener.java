/*
 * Confirm handler for emptying a folder: it dismisses the dialog, then asks MailCommands to empty
 * the current account's mailbox that the owning fragment's mail list has open.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.widget.DialogButtonListener;

class ClearMailboxConfirmListener implements DialogButtonListener {

	final ClearMailboxClickListener owner;
	
	ClearMailboxConfirmListener(ClearMailboxClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onButtonClick(DialogInterface dialog, int buttonId) {
		dialog.dismiss();
		// The mailbox key is read at click time, and the result is reported to a
		// ClearMailboxCallback.
		MailCommands.emptyFolder(MailCommands.getCurrentAccount(), owner.fragment.mailList.getCurMailboxKey(), new ClearMailboxCallback(this));
	}

}

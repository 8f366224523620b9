/*
 * A click hides the update banner for the state it was built with and disables that state unless
 * it is selected. It then saves the state and opens the update dialog with it. The mark listener
 * reloads stored info instead, while this one uses the state it was given.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.ListItemState;

class MailItemClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;
	final ListItemState mailbox;

	MailItemClickListener(MailCenterListFragment MailCenterListFragment,
			ListItemState mailbox) {
		fragment = MailCenterListFragment;
		this.mailbox = mailbox;
	}

	public void onClick(View v) {
		fragment.showUpdateBanner(false, mailbox);
		if (!mailbox.isSelected())
			mailbox.setEnabled(false);
		MailCommands.saveUpdateInfo(mailbox);
		MailCommands.showUpdateDialog(fragment.activity, mailbox);
	}
}

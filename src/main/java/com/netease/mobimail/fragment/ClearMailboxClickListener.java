/*
 * Asks for confirmation before emptying the mailbox the fragment's list is showing. The dialog's
 * confirm and cancel listeners receive this listener as their way back to the fragment.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.util.ViewUtils;

class ClearMailboxClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	ClearMailboxClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		// The message names the current account's mailbox path, found from the list's current
		// mailbox key.
		String msg = (new StringBuilder())
				.append("您将彻底删除")
				.append(MailCommands.getCurrentAccount().getMailboxPath(fragment.mailList.getCurMailboxKey()))
				.append("中的所有邮件，确定清空吗？").toString();
		ViewUtils.showConfirmDialog(fragment.activity, true, "清空邮件", msg,
				new ClearMailboxConfirmListener(this), new CancelDialogListener(
						this));
	}
}

/*
 * Runs once the user confirms account removal. It closes the prompt and shows a wait dialog,
 * stored on the fragment so DeleteAccountCallback can dismiss it. It then selects the current
 * account, cancels its new-mail notification and starts the asynchronous removal.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.notification.MailNotifier;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.SpinnerProgressDialog;

class DeleteAccountConfirmListener implements DialogButtonListener {
    DeleteAccountConfirmListener(DeleteAccountClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Stored before the removal starts, since DeleteAccountCallback dismisses it as soon as
        // the result arrives.
        this.parent.fragment.waitDialog = SpinnerProgressDialog.show(this.parent.fragment.activity, null, this.parent.fragment.activity.getString(R.string.pref_exit_account_wait), false);
        this.parent.fragment.activity.selectAccount(this.parent.fragment.activity.getAccount().getAddress());
        // The notification is cancelled before removal, while activity.getAccount() still returns
        // the account being removed.
        MailNotifier.getInstance(this.parent.fragment.activity).cancelNewMailNotification(this.parent.fragment.activity.getAccount());
        MailCommands.removeAccount(this.parent.fragment.activity.getAccount(), new DeleteAccountCallback(this));
    }

    final DeleteAccountClickListener parent;
}

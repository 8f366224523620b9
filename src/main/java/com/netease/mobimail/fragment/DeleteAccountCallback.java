/*
 * Completes account removal started by DeleteAccountConfirmListener. It reaches the account
 * settings fragment through the listener chain, closes its wait dialog, and then reads the
 * remaining accounts. With no accounts left it logs out. Otherwise it returns to the settings page
 * and switches to the first remaining account.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;

import java.util.List;

class DeleteAccountCallback implements TaskCallback {
    DeleteAccountCallback(DeleteAccountConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onUpdate(Object value) {
    }

    @Override
    public void onResult(int code, Object result) {
        // The fragment is reached through DeleteAccountConfirmListener, then
        // DeleteAccountClickListener; the dialog is nulled so a later removal starts from a clean
        // state.
        if (this.parent.parent.fragment.waitDialog != null && this.parent.parent.fragment.waitDialog.isShowing()) {
            this.parent.parent.fragment.waitDialog.dismiss();
            this.parent.parent.fragment.waitDialog = null;
        }

        List accounts = MailCommands.getAccounts();
        // A null account list leaves the screen as it is, after the dialog has been closed.
        if (accounts != null) {
            if (accounts.size() <= 0) {
                this.parent.parent.fragment.activity.logout();
            } else {
                // other accounts remain: go back to the settings page with the first one
                this.parent.parent.fragment.activity.refreshMainPage();
                this.parent.parent.fragment.activity.setTitle("设置", true);
                this.parent.parent.fragment.activity.switchPage(1, 0);
                MailCommands.switchAccount(((Account)accounts.get(0)).getAddress());
            }
        }

    }

    @Override
    public void onComplete() {
    }

    final DeleteAccountConfirmListener parent;
}

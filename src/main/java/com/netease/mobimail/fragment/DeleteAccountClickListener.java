/*
 * Asks for confirmation before removing the account shown on the settings page; only the OK button
 * carries a listener, DeleteAccountConfirmListener.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.ViewUtils;

class DeleteAccountClickListener implements View.OnClickListener {
    DeleteAccountClickListener(AccountConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The prompt "确定退出此帐号吗？" asks whether to log out of this account; Cancel simply closes the
        // dialog.
        ViewUtils.showAlertDialog(this.fragment.activity, null, "确定退出此帐号吗？", this.fragment.getString(R.string.dialog_button_ok), new DeleteAccountConfirmListener(this), this.fragment.getString(R.string.dialog_button_cancel), null);
    }

    final AccountConfigFragment fragment;
}

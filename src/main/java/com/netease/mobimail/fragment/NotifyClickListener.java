/*
 * Opens the new-mail notification subpage, titled "新邮件提醒" (new mail alert), in the account
 * settings activity.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class NotifyClickListener implements View.OnClickListener {
    NotifyClickListener(AccountConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.setTitle("新邮件提醒", true);
        this.fragment.activity.switchPage(1, 4);
    }

    final AccountConfigFragment fragment;
}

/*
 * Opens the sender-name subpage, titled "姓名" (name), in the account settings activity.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class SenderNameClickListener implements View.OnClickListener {
    SenderNameClickListener(AccountConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.setTitle("姓名", true);
        this.fragment.activity.switchPage(1, 7);
    }

    final AccountConfigFragment fragment;
}

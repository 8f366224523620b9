/*
 * Opens the signature subpage, titled "签名" (signature), in the account settings activity.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class SignatureClickListener implements View.OnClickListener {
    SignatureClickListener(AccountConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.activity.setTitle("签名", true);
        this.fragment.activity.switchPage(1, 3);
    }

    final AccountConfigFragment fragment;
}

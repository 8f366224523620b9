package com.netease.mobimail.fragment;

import android.view.View;

class SenderNameClickListener implements View.OnClickListener {
    SenderNameClickListener(AccountConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Opens the editor with the name title, then shows setting item 7 with first argument 1.
        this.fragment.activity.startEditor("姓名", true);
        this.fragment.activity.showSettingItem(1, 7);
    }

    final AccountConfigFragment fragment;
}

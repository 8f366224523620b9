package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.activity.MailComposeActivity;

class ComposeMenuItemClickListener implements AdapterView.OnItemClickListener {
    ComposeMenuItemClickListener(MailReadFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView parentView, View view, int itemPosition, long id) {
        // Item 0 passes false and item 2 passes no flag. Item 1 passes true only when position is
        // above 1 and otherwise passes no flag.
        switch(itemPosition) {
            case 0:
                MailComposeActivity.start(this.fragment.mailActivity, this.fragment.mailId, false);
                break;
            case 1:
                if (this.position > 1) {
                    MailComposeActivity.start(this.fragment.mailActivity, this.fragment.mailId, true);
                } else {
                    MailComposeActivity.start(this.fragment.mailActivity, this.fragment.mailId);
                }
                break;
            case 2:
                MailComposeActivity.start(this.fragment.mailActivity, this.fragment.mailId);
        }

        // The menu is dismissed and its reference cleared for every item, including unknown
        // positions.
        this.fragment.popupMenu.dismiss();
        this.fragment.popupMenu = null;
    }

    final MailReadFragment fragment;
    final int position;
}

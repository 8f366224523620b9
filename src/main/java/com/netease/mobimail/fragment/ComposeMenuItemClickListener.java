/*
 * Handles a choice in the read screen's reply popup, starting the composer for the current mail,
 * then dismisses the popup.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.activity.MailComposeActivity;

class ComposeMenuItemClickListener implements AdapterView.OnItemClickListener {
    ComposeMenuItemClickListener(MailReadFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    /**
     * With position 2, item 1 replies to all; with position 1 or less, item 1 forwards instead, so
     * a two-item menu is reply and forward. Indexes other than 0, 1 and 2 start nothing.
     */
    @Override
    public void onItemClick(AdapterView parentView, View view, int itemPosition, long id) {
        // Item 0 replies. Item 1 replies to all only when position is above 1 and otherwise
        // forwards. Item 2 forwards.
        switch(itemPosition) {
            case 0:
                MailComposeActivity.startReply(this.fragment.mailActivity, this.fragment.mailId, false);
                break;
            case 1:
                if (this.position > 1) {
                    MailComposeActivity.startReply(this.fragment.mailActivity, this.fragment.mailId, true);
                } else {
                    MailComposeActivity.startForward(this.fragment.mailActivity, this.fragment.mailId);
                }
                break;
            case 2:
                MailComposeActivity.startForward(this.fragment.mailActivity, this.fragment.mailId);
        }

        // Runs for every selection and assumes popupMenu is still set; clearing it afterwards lets
        // the fragment build a new popup next time.
        this.fragment.popupMenu.dismiss();
        this.fragment.popupMenu = null;
    }

    final MailReadFragment fragment;
    final int position;
}

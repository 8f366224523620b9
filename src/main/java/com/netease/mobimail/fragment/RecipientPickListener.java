/*
 * Handles a pick in the folder dialog: it closes the dialog, reads the chosen folder's key from
 * the adapter, and moves the open mail into that folder. It then marks the fragment's list as
 * changed and closes the mail.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.ItemClickCallback;

import java.util.ArrayList;

class RecipientPickListener implements ItemClickCallback {
    RecipientPickListener(MailReadFragment fragment, MailFolderAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        ViewUtils.dismissDialog();
        String folderKey = ((Folder)this.adapter.getItem(position)).getKey();
        // moveMessages takes a list, so the single message's data is wrapped in a one-element
        // ArrayList.
        ArrayList messages = new ArrayList();
        messages.add(this.fragment.mail.getData());
        MailCommands.moveMessages(this.fragment.mail.getSubject(), folderKey, messages, null);
        // Set before closeMail, so the change is recorded on the fragment before the reading view
        // closes.
        this.fragment.listChanged = true;
        this.fragment.closeMail();
    }

    final MailReadFragment fragment;
    final MailFolderAdapter adapter;
}

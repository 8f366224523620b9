/*
 * Dialog button handler whose bit flags decide what happens to the source mail's attachments once
 * the dialog closes.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class SaveOptionsListener implements DialogButtonListener {
    
    final MailComposeActivity activity;
    final int flags;
    
    SaveOptionsListener(MailComposeActivity activity, int flags) {
        this.activity = activity;
        this.flags = flags;
    }
    
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Bit 1 restores the attachments and bit 2 sends with them; flags 3 does both, restoring
        // first.
        if ((flags & 1) == 1) {
        	activity.restoreAttachments(activity.sourceMail);
        }
        if ((flags & 2) == 2) {
        	activity.sendWithAttachments(activity.sourceMail);
        }
    }
}

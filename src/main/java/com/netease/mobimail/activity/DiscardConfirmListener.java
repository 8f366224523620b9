/*
 * Confirm button handler that dismisses the dialog and closes the compose activity, leaving its
 * edited flag as it is, unlike the keep-draft handler.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DiscardConfirmListener implements DialogButtonListener {
    
    final MailComposeActivity activity;
    
    DiscardConfirmListener(MailComposeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.closeActivity();
    }
}

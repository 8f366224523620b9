/*
 * Dialog button handler for the compose screen that closes the dialog and then asks the activity
 * to send the mail.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class CancelDialogListener implements DialogButtonListener {
    
    final MailComposeActivity activity;
    
    CancelDialogListener(MailComposeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.sendMail();
    }

}

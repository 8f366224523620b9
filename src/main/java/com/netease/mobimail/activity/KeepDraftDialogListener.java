/*
 * Button handler that dismisses the dialog, clears the activity's edited flag and then closes the
 * activity; the flag is cleared first so closeActivity sees the mail as unedited.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class KeepDraftDialogListener implements DialogButtonListener  {
    
    final MailComposeActivity activity;
    
    KeepDraftDialogListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.edited = false;
        activity.closeActivity();
    }
}

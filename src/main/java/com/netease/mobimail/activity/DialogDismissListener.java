/*
 * Dialog button handler for the preference screen that closes the dialog whichever button was
 * pressed.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DialogDismissListener implements DialogButtonListener {
  final MailPreferenceActivity activity;
  
  DialogDismissListener(MailPreferenceActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onButtonClick(DialogInterface dialog,
      int which) {
    dialog.dismiss();
  }
}

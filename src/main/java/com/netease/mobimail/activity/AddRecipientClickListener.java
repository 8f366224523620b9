/*
 * Opens the contact list for the recipient field whose add button was tapped, passing TO, CC or
 * BCC as the recipient type.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.widget.MailComposeAddressInputView;

class AddRecipientClickListener implements View.OnClickListener {
  final MailComposeActivity activity;
  
  AddRecipientClickListener(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.mailcompose_btn_add) {
      // The cast needs the button to sit directly inside a MailComposeAddressInputView.
      activity.ownAddressInput = (MailComposeAddressInputView) v.getParent();
      String recipientType = "TO";
      // Fields are matched by identity, and any parent other than ccInput or bccInput counts as
      // TO.
      if(activity.ownAddressInput == activity.ccInput)
        recipientType = "CC";
      else if(activity.ownAddressInput == activity.bccInput)
        recipientType = "BCC";
      ContactListActivity.start(activity, recipientType, 1);
    }
  }
}

/*
 * When an address field's suggestion drop-down opens, asks the compose activity to scroll the
 * focused input into view.
 */
package com.netease.mobimail.activity;

import android.widget.AutoCompleteTextView;

import com.netease.mobimail.widget.DropDownShowListener;

class AddressInputCallback implements DropDownShowListener {
  final MailComposeActivity activity;
  
  AddressInputCallback(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onDropDownShown(AutoCompleteTextView inputAddressView) {
    activity.scrollToFocusedInput();
  }
}

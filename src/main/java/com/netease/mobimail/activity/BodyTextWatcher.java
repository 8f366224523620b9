/*
 * Marks the compose activity as edited on the first change to the body text; the before and after
 * hooks do nothing.
 */
package com.netease.mobimail.activity;

import android.text.Editable;
import android.text.TextWatcher;

class BodyTextWatcher implements TextWatcher {
  final MailComposeActivity activity;
  
  BodyTextWatcher(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onTextChanged(CharSequence s,
      int start, int before, int count) {
    // Once the flag is set, later keystrokes leave it alone.
    if(!activity.edited)
      activity.edited = true;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s,
      int start, int count, int after) {
  }
  
  @Override
  public void afterTextChanged(Editable s) {
  }
}

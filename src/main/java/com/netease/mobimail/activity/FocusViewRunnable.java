/*
 * Posted task that requests focus for a given compose screen view when it runs.
 */
package com.netease.mobimail.activity;

import android.view.View;

class FocusViewRunnable implements Runnable {
  final MailComposeActivity activity;
  final View view;
  
  FocusViewRunnable(MailComposeActivity activity, View view) {
    this.activity = activity;
    this.view = view;
  }
  
  @Override
  public void run() {
    view.requestFocus();
  }
  
}

/*
 * Returns focus to the ReAuthActivity input once a dialog it is set on is dismissed;
 * ReAuthLoginCallback attaches it to the auth-failure alert.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class ReAuthDismissListener implements DialogInterface.OnDismissListener {
  final ReAuthActivity activity;
  
  ReAuthDismissListener(ReAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.focusInput();
  }
  
}

/*
 * Closes ReAuthActivity when the dialog this listener is set on is cancelled, for example with
 * Back.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class ReAuthCancelListener implements DialogInterface.OnCancelListener {
  final ReAuthActivity activity;
  
  ReAuthCancelListener(ReAuthActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    activity.finish();
  }
  
}

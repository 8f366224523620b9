package com.netease.mobimail.activity;

import android.view.View;

/**
 * The back button closes the add-account screen.
 */
class BackClickListener implements View.OnClickListener {
  final AddAccountActivity activity;
  
  BackClickListener(AddAccountActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.finish();
  }
  
}

/*
 * Click handler that makes a screen's back button behave like the system Back key for any Activity
 * it is given.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.view.View;

class PreferenceBackClickListener implements View.OnClickListener {
  final Activity activity;
  
  PreferenceBackClickListener(Activity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
  
}

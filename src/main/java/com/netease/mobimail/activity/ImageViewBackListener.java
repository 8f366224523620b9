/*
 * Makes the image viewer's back button act like the system Back key by calling onBackPressed.
 */
package com.netease.mobimail.activity;

import android.view.View;

class ImageViewBackListener implements View.OnClickListener {
  final ImageViewActivity activity;
  
  ImageViewBackListener(ImageViewActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
  
}

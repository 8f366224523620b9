/*
 * Shows the user guide overlay on the mail center unless the screen is paused or a popup is
 * already active, and sets UserGuideDismissCallback as the popup's callback.
 */
package com.netease.mobimail.activity;

import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.popup.PopupManager;

class UserGuideRunnable implements Runnable {
  final MailCenterActivity activity;
  
  UserGuideRunnable(MailCenterActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    if(activity.paused || PopupManager.getInstance()
        .isActive()) 
      return;
    PopupManager pm = PopupManager.getInstance();
    pm.activate();
    // A plain TextView with the mask image as its background serves as the popup content.
    TextView textHolder = new TextView(activity);
    textHolder.setBackgroundResource(R.drawable.img_userguide_mask_soundeffect);
    pm.show(activity, textHolder);
    pm.setCallback(new UserGuideDismissCallback(this));
    pm.showAt(activity.getRootView());
  }
  
}

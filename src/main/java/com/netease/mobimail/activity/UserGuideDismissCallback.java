/*
 * Popup callback for the user guide; on action it resets the popup manager and calls
 * markNoticeFour on the upgrade tracker.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.popup.PopupCallback;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;

class UserGuideDismissCallback implements PopupCallback {
  final UserGuideRunnable parent;
  
  UserGuideDismissCallback(UserGuideRunnable parent) {
    this.parent = parent;
  }
  
  @Override
  public void onAction() {
    PopupManager.getInstance().reset();
    UpgradeTracker.getInstance()
        .markNoticeFour();
  }
}

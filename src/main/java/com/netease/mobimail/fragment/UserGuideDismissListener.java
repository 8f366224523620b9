/*
 * Popup callback for the swipe user guide: when triggered, it resets the popup manager and records
 * notice two as shown through UpgradeTracker.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.popup.PopupCallback;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;

class UserGuideDismissListener implements PopupCallback {
    UserGuideDismissListener(UserGuideRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onAction() {
        // Resets the shared popup manager, so isActive checks elsewhere can let later popups show.
        PopupManager.getInstance().reset();
        UpgradeTracker.getInstance().markNoticeTwo();
    }

    final UserGuideRunnable parent;
}

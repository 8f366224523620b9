/*
 * Does for UserGuideRunnable2's guide what MultiSelectGuideDismissCallback does for the
 * multi-select guide. It resets the popup manager, restores refresh and the enabled state on the
 * list, and records notice one with the upgrade tracker.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.popup.PopupCallback;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;

class UserGuideDismissCallback implements PopupCallback {
	final UserGuideRunnable2 guideRunnable;

	UserGuideDismissCallback(UserGuideRunnable2 UserGuideRunnable) {
		guideRunnable = UserGuideRunnable;
	}

	public void onAction() {
		PopupManager.getInstance().reset();
		guideRunnable.listFragment.mailList.setRefreshable(true);
		guideRunnable.listFragment.mailList.setEnabled(true);
		UpgradeTracker.getInstance().markNoticeOne();
	}
}

/*
 * Runs when the multi-select guide popup is acted on. It resets the shared popup manager, makes
 * the mail list refreshable and enabled again (undoing what the guide runnable set), and records
 * notice three with the upgrade tracker.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.popup.PopupCallback;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;

class MultiSelectGuideDismissCallback implements PopupCallback {
	final MultiSelectGuideRunnable guideRunnable;

	MultiSelectGuideDismissCallback(MultiSelectGuideRunnable MultiSelectGuideRunnable) {
		guideRunnable = MultiSelectGuideRunnable;
	}

	public void onAction() {
		PopupManager.getInstance().reset();
		guideRunnable.listFragment.mailList.setRefreshable(true);
		guideRunnable.listFragment.mailList.setEnabled(true);
		UpgradeTracker.getInstance().markNoticeThree();
	}
}

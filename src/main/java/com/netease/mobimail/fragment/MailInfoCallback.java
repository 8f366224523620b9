/*
 * Receives extra mail details after a mail is opened, with the result treated as a String. It
 * shows the show-pictures button when that content contains images that are not yet allowed for
 * the current account. It also schedules the one-time swipe user guide one second later when that
 * notice is pending, no popup is active and the fragment's view is on screen.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;

class MailInfoCallback implements TaskCallback {
    MailInfoCallback(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdate(Object value) {
    }

    @Override
    public void onResult(int code, Object result) {
        // Ignores results after the activity has started finishing or has paused, so no views are
        // changed behind another screen.
        if (!this.fragment.mailActivity.isFinishing() && !this.fragment.mailActivity.paused) {
            if (MailCommands.containsImages((String)result) && !MailCommands.isAllowed(this.fragment.mail, MailCommands.getCurrentAccount())) {
                this.fragment.showPicturesButton.setVisibility(0);
            }

            if (UpgradeTracker.getInstance().isNoticeTwoPending() && !PopupManager.getInstance().isActive() && this.fragment.getView().isShown()) {
                // UserGuideRunnable checks paused state and popup activity again, because either
                // can change during the 1000 ms delay.
                this.fragment.getView().postDelayed(new UserGuideRunnable(this), 1000L);
            }

        }
    }

    @Override
    public void onComplete() {
    }

    final MailReadFragment fragment;
}

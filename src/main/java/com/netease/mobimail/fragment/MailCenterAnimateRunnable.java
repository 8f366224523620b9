/*
 * Starts the fragment's loading animation only while the mail list is not shown. If the list is
 * visible, running it does nothing.
 */
package com.netease.mobimail.fragment;

class MailCenterAnimateRunnable implements Runnable {
	final MailCenterListFragment fragment;

	MailCenterAnimateRunnable(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void run() {
		if (!fragment.mailList.isShown()) {
			fragment.loadingAnimation.start();
		}
	}
}

/*
 * Scrolls the fragment's mail list back to its first item when the runnable is run or posted.
 */
package com.netease.mobimail.fragment;

class ScrollToTopRunnable implements Runnable {
	final MailCenterListFragment fragment;

	ScrollToTopRunnable(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void run() {
		fragment.mailList.setSelection(0);
	}
}

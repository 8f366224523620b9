package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Acts only when the slide menu already reports open; otherwise the click does nothing.
 */
class MailCenterToggleClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterToggleClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		if (fragment.activity.isSlideMenuOpen()) {
			fragment.activity.setSlideMenuOpen(true);
		}
	}
}

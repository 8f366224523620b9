package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Opens the folder panel while the list is in front; otherwise the click does nothing.
 */
class MailCenterToggleClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterToggleClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		if (fragment.activity.isRightViewShown()) {
			fragment.activity.refreshMailCenter(true);
		}
	}
}

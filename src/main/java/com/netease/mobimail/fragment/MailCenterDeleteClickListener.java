/*
 * A click takes the fragment's mail list view out of select mode; nothing is removed here.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class MailCenterDeleteClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterDeleteClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		fragment.getMailListView().exitSelectMode();
	}
}

/*
 * Asks the fragment's mail list view to run operation 5 with a new empty id list and false.
 * Sibling listeners differ only in that number.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import java.util.ArrayList;

class MailCenterSelect5ClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterSelect5ClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		ArrayList msgIds = new ArrayList<>();
		fragment.getMailListView().operateMails(5, msgIds, false);
	}
}

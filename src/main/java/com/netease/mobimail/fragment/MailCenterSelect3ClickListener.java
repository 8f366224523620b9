/*
 * Asks the fragment's mail list view to run operation 3 with a new empty id list and false.
 * Sibling listeners differ only in that number.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import java.util.ArrayList;

class MailCenterSelect3ClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterSelect3ClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		ArrayList msgIds = new ArrayList<>();
		fragment.getMailListView().operateMails(3, msgIds, false);
	}
}

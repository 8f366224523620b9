/*
 * Asks the fragment's mail list view to run operation 2 with a new empty id list and false.
 * Sibling listeners differ only in that number.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import java.util.ArrayList;

class MailCenterSelect2ClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterSelect2ClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		ArrayList msgIds = new ArrayList<>();
		fragment.getMailListView().operateMails(2, msgIds, false);
	}
}

/*
 * On each click, calls the mail list view's operateMails with code 0, a fresh empty list and
 * false.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import java.util.ArrayList;

class HideFolderListClickListener implements View.OnClickListener {

	final MailCenterListFragment fragment;
	
	HideFolderListClickListener(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ArrayList rettops = new ArrayList();
		fragment.getMailListView().operateMails(0, rettops, false);
	}
	
}

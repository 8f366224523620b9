package com.netease.mobimail.fragment;

import android.view.View;

import java.util.ArrayList;

class ShowFolderListClickListener implements View.OnClickListener {

	final MailCenterListFragment fragment;
	
	ShowFolderListClickListener(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ArrayList rettops = new ArrayList();
		// The new list is passed because operateMails takes one; it is not read here.
		fragment.getMailListView().operateMails(1, rettops, false);
		// All three title-button flags are false.
		fragment.activity.setListState(false, false, false);
	}
	
}

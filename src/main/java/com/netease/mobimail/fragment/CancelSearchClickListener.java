package com.netease.mobimail.fragment;

import android.view.View;

/**
 * The search bar's cancel button: leaves search mode and restores the folder's full list.
 */
class CancelSearchClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	CancelSearchClickListener(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.mailList.exitSearch();
		fragment.mailList.refreshList(false);
	}
}

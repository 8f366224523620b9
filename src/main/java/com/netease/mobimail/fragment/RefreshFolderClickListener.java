/*
 * Refreshes the fragment's mail list on click by calling refreshList with true.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class RefreshFolderClickListener implements View.OnClickListener {

	final MailCenterListFragment fragment;
	
	RefreshFolderClickListener(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.mailList.refreshList(true);
	}

}

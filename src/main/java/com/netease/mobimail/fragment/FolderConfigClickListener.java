/*
 * Opens the preferences screen through the owning fragment's activity when the config button is
 * clicked, but only while PopupManager reports no active popup.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.popup.PopupManager;

class FolderConfigClickListener implements View.OnClickListener {

	final MailFolderFragment owner;
	
	FolderConfigClickListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if (!PopupManager.getInstance().isActive()) {
			owner.activity.openPreferences();
		}
	}
	
}

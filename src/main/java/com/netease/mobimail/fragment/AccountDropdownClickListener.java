/*
 * Toggles the account-switcher popup of a MailFolderFragment when its account bar is clicked.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.adapter.AccountListAdapter;
import com.netease.mobimail.popup.PopupManager;

class AccountDropdownClickListener implements View.OnClickListener {

	final MailFolderFragment owner;
	
	AccountDropdownClickListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while PopupManager reports a popup as active.
		if (!PopupManager.getInstance().isActive()) {
			if (owner.accountPopup.isShowing()) {
				owner.accountPopup.dismiss();
			} else {
				// Opening also tells the account list adapter that its data changed, so the rows
				// are redrawn with current accounts.
				owner.accountPopup.showAsDropDown(owner.accountBar, 0, -8);
				
				((AccountListAdapter) owner.accountListView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

}

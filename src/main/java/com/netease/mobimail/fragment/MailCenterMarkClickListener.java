/*
 * A click reloads the stored update info and disables it unless it is selected. It then saves the
 * info back and hides the fragment's update banner with that same state.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.ListItemState;

class MailCenterMarkClickListener implements View.OnClickListener {
	final MailCenterListFragment fragment;

	MailCenterMarkClickListener(MailCenterListFragment MailCenterListFragment) {
		fragment = MailCenterListFragment;
	}

	public void onClick(View v) {
		ListItemState listitemstate = MailCommands.loadUpdateInfo();
		if (!listitemstate.isSelected())
			listitemstate.setEnabled(false);
		MailCommands.saveUpdateInfo(listitemstate);
		fragment.showUpdateBanner(false, listitemstate);
	}
}

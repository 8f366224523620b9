package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.util.ViewUtils;

class CloseSoundClickListener implements View.OnClickListener{
      
	final MailFolderFragment owner;
	
	CloseSoundClickListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * This button shows while sound is on; a click turns silent mode on, swaps the buttons and
	 * toasts silent_mode_on.
	 */
	@Override
	public void onClick(View v) {
		owner.soundOffButton.setVisibility(View.GONE);
		owner.soundOnButton.setVisibility(View.VISIBLE);
		MailCommands.setSilentMode(true);
		ViewUtils.showToast(owner.activity, R.string.silent_mode_on, Toast.LENGTH_SHORT);
	}
}

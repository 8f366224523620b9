package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.MailCommands;

class OpenSoundClickListener implements View.OnClickListener{
	final MailFolderFragment owner;
	
	OpenSoundClickListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * This button shows in silent mode; a click turns silent mode off and swaps the buttons.
	 */
	@Override
	public void onClick(View v) {
		owner.soundOnButton.setVisibility(View.GONE);
		owner.soundOffButton.setVisibility(View.VISIBLE);
		MailCommands.setSilentMode(false);
	}
}

package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.MailCommands;

class OpenSoundClickListener implements View.OnClickListener{
	final MailFolderFragment owner;
	
	OpenSoundClickListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * This button shows while sound is on; a click turns sound off and swaps the buttons.
	 */
	@Override
	public void onClick(View v) {
		owner.soundOnButton.setVisibility(View.GONE);
		owner.soundOffButton.setVisibility(View.VISIBLE);
		MailCommands.setSoundEnabled(false);
	}
}

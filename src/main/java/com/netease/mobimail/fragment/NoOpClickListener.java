/*
 * Click listener that does nothing; attaching it makes a view consume clicks.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

	final MailFolderFragment owner;
	
	NoOpClickListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		;
	}

}

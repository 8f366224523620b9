/*
 * Dialog button handler that only dismisses the dialog, whatever button id it receives, so no
 * command runs.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class CancelDialogListener implements DialogButtonListener {

	final ClearMailboxClickListener owner;
	
	CancelDialogListener(ClearMailboxClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onButtonClick(DialogInterface dialog, int buttonId) {
		dialog.dismiss();
	}
	
}

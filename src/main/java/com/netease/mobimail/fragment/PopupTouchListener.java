/*
 * Outside touches on the account popup dismiss it unless they lie over the account bar, and are
 * always consumed; other touches return false.
 */
package com.netease.mobimail.fragment;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

	final MailFolderFragment owner;
	
	PopupTouchListener(MailFolderFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (!owner.isTouchInsideBar(event))
				owner.accountPopup.dismiss();
			return true;
		}
		return false;
	}
	
}

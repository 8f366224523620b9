/*
 * Smoothly scrolls the mail list back to its first item on click.
 */
package com.netease.mobimail.fragment;

import android.annotation.SuppressLint;
import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener {

	final MailCenterListFragment fragment;
	
	ScrollToTopClickListener(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// smoothScrollToPositionFromTop exists only from Honeycomb on, so on older devices the
		// click does nothing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			fragment.mailList.smoothScrollToPositionFromTop(0, 0);
		}
	}

}

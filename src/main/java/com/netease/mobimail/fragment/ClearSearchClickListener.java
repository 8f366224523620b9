/*
 * Clears the fragment's search box on click, which also fires any TextWatcher attached to it.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

	final MailCenterListFragment fragment;
	
	ClearSearchClickListener(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.searchEdit.setText("");
	}
	
}

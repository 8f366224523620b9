/*
 * Lets the fragment recompute its search state after each edit of the search box; the other two
 * callbacks do nothing.
 */
package com.netease.mobimail.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

	final MailCenterListFragment fragment;
	
	SearchTextWatcher(MailCenterListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs after every change, including text cleared in code.
		fragment.updateSearchState();
	}
	
}

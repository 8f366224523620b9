package com.netease.mobimail.widget;

import android.view.View;

/**
 * Reports focus changes of the address container as changes of the whole input row.
 */
class FocusChangeForwarder implements View.OnFocusChangeListener {
	final MailComposeAddressInputView inputView;

	FocusChangeForwarder(MailComposeAddressInputView inputView) {
		this.inputView = inputView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (inputView.focusChangeListener != null) {
			inputView.focusChangeListener.onFocusChange(inputView, hasFocus);
		}
	}
}

package com.netease.mobimail.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any change of a recipient field marks the mail edited and re-checks the send button: it is enabled
 * only while some recipient is filled in.
 */
class AddressTextWatcher implements TextWatcher {
	final MailComposeActivity activity;

	AddressTextWatcher(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!activity.edited)
			activity.edited = true;
		if (!activity.updateSendButton())
			activity.sendButton.setEnabled(false);
	}
}

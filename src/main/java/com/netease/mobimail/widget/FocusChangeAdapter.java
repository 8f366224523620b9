package com.netease.mobimail.widget;

import android.view.View;

/**
 * On focus loss the pending text becomes an address and any selection is dropped; the change is
 * reported to the container's listener with the container as the view.
 */
class FocusChangeAdapter implements View.OnFocusChangeListener {
	final MailAddressViewContainer container;

	FocusChangeAdapter(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			container.clearSelection();
			String text = container.inputView.getText().toString();
			if (text.trim().length() > 0) {
				container.addAddressFromText(text);
				container.inputView.setText("");
			}
		}
		if (container.focusChangeListener != null) {
			container.focusChangeListener.onFocusChange(container, hasFocus);
		}
	}
}

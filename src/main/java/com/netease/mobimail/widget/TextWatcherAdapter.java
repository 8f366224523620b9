/*
 * Sits between an address field's text box and the container: it acts on inserted characters
 * itself, then forwards each of the three TextWatcher callbacks to whatever watcher the container
 * holds at that moment, or to none.
 */
package com.netease.mobimail.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing drops any button selection; every change is handed on to the container's watcher.
 */
class TextWatcherAdapter implements TextWatcher {
	final MailAddressViewContainer container;

	TextWatcherAdapter(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (container.textWatcher != null) {
			container.textWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count is the number of characters inserted, so a pure deletion reports 0 and keeps the
		// current selection.
		if (count > 0) {
			container.clearSelection();
		}
		if (container.textWatcher != null) {
			container.textWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (container.textWatcher != null) {
			container.textWatcher.afterTextChanged(s);
		}
	}
}

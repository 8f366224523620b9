package com.netease.mobimail.widget;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Turns the typed text into an address button on an editor action, then hands the action on to the
 * container's listener.
 */
class EditorActionAdapter implements TextView.OnEditorActionListener {
	final MailAddressViewContainer container;

	EditorActionAdapter(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the key-down of Enter (or an IME action without event) commits, so one press adds once.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			String text = v.getText().toString();
			if (text.trim().length() > 0) {
				container.addAddressFromText(text);
				v.setText("");
			}
		}
		if (container.editorActionListener != null) {
			return container.editorActionListener.onEditorAction(v, actionId, event);
		}
		return true;
	}
}

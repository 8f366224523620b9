package com.netease.mobimail.widget;

import android.view.KeyEvent;
import android.view.View;

/**
 * Delete on an empty input first selects the last address button, and a second delete removes it.
 * Any other key drops the selection.
 */
class KeyListenerAdapter implements View.OnKeyListener {
	final MailAddressViewContainer container;

	KeyListenerAdapter(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (container.removeSelectedAddress()) {
				return true;
			}
			if (container.inputView.getText().length() == 0 && container.itemViews.size() > 0) {
				container.setSelected(container.itemViews.size() - 1);
				return true;
			}
			return false;
		}
		container.clearSelection();
		return false;
	}
}

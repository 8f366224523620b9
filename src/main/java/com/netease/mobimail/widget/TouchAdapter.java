package com.netease.mobimail.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching an address button selects it, so delete can then remove it.
 */
class TouchAdapter implements View.OnTouchListener {
	final MailAddressViewContainer container;

	TouchAdapter(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			container.setSelected(v);
		}
		return true;
	}
}

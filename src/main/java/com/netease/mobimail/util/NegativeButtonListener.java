package com.netease.mobimail.util;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * The internal class which passes a button click on to the provided
 * {@link DialogButtonListener}, or dismisses the dialog when there is none.
 */
final class NegativeButtonListener implements DialogButtonListener {
	final DialogButtonListener delegate;

	NegativeButtonListener(DialogButtonListener listener) {
		delegate = listener;
	}

	/**
	 * Without a delegate the click only dismisses; with one, dismissing is up to the delegate.
	 */
	public void onButtonClick(DialogInterface dialog, int whichButton) {
		if (delegate != null) {
			delegate.onButtonClick(dialog, whichButton);
		} else {
			dialog.dismiss();
		}
	}
}

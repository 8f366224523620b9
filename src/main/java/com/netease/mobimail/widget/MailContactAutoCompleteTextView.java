/*
 * Auto-complete text view that, after showing its suggestion drop-down, notifies the one optional
 * listener set through setOnShowListener; setting a new listener replaces the old one.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MailContactAutoCompleteTextView extends AutoCompleteTextView {
	
	private DropDownShowListener showListener;

	public MailContactAutoCompleteTextView(Context context) {
		super(context);
	}

	public MailContactAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MailContactAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void showDropDown() {
		// The listener runs only after super has shown the drop-down.
		super.showDropDown();
		if (showListener != null) {
			showListener.onDropDownShown(this);
		}
	}
	
	public void setOnShowListener(DropDownShowListener showListener) {
		this.showListener = showListener;
	}
}

package com.netease.mobimail.widget;

import android.widget.AutoCompleteTextView;

/**
 * Told when an address input has shown its contact dropdown.
 */
public interface DropDownShowListener {
	void onDropDownShown(AutoCompleteTextView inputAddressView);
}

/*
 * Dialog button handler that only closes its dialog; PrivacyClickListener uses it for the
 * no-browser notice.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DismissDialogListener implements DialogButtonListener {
    DismissDialogListener(PrivacyClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final PrivacyClickListener parent;
}

/*
 * Starts an online update check from the About page: it shows a non-cancelable-looking spinner,
 * stores it in AboutFragment.updateDialog, and hands the result to UpdateCheckCallback, which
 * dismisses that spinner.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.widget.SpinnerProgressDialog;

class CheckUpdateClickListener implements View.OnClickListener {
    CheckUpdateClickListener(AboutFragment parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The dialog is stored on the fragment rather than here, because UpdateCheckCallback
        // reaches it through this listener's parent.
        this.parent.updateDialog = SpinnerProgressDialog.show(this.context, null, this.context.getString(R.string.update_wait), false);
        MailCommands.checkUpdate(new UpdateCheckCallback(this));
    }

    final AboutFragment parent;
    final Context context;
}

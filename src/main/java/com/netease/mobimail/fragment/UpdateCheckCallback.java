/*
 * Receives the result of the update check started by CheckUpdateClickListener. It closes the
 * spinner stored on AboutFragment, then shows the update dialog when a newer version's info
 * arrives, or a short "already up to date" toast when the value is null.
 */
package com.netease.mobimail.fragment;

import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ValueListener;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.util.ViewUtils;

class UpdateCheckCallback implements ValueListener {
    UpdateCheckCallback(CheckUpdateClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onValue(Object value) {
        // The spinner is reached through CheckUpdateClickListener's parent fragment and then
        // cleared, so a later check can store a new one.
        if (this.parent.parent.updateDialog != null && this.parent.parent.updateDialog.isShowing()) {
            this.parent.parent.updateDialog.dismiss();
            this.parent.parent.updateDialog = null;
        }

        if (value != null) {
            MailCommands.showUpdateDialog(this.parent.context, (ListItemState)value);
        } else {
            ViewUtils.showToast(this.parent.context, R.string.update_current_version_newest, Toast.LENGTH_SHORT);
        }

    }

    final CheckUpdateClickListener parent;
}

/*
 * Dialog button handler that dismisses the dialog and then hands its context and stored version
 * item to MailCommands.checkAppUpdate.
 */
package com.netease.mobimail.command;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.widget.DialogButtonListener;

final class ReloginDialogListener implements DialogButtonListener {
    
    final Context context;
    final ListItemState version;
    
    ReloginDialogListener(Context context, ListItemState version) {
        this.context = context;
        this.version = version;
    }
    
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The version object is passed on unchanged; this listener never reads it.
        MailCommands.checkAppUpdate(context, version);
    }
}

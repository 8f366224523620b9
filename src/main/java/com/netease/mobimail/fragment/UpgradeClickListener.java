/*
 * Launches the app upgrade for the update info AboutFragment found to be newer than the installed
 * version code.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.ListItemState;

class UpgradeClickListener implements View.OnClickListener {
    UpgradeClickListener(AboutFragment parent, Context context, ListItemState upgradeInfo) {
        this.parent = parent;
        this.context = context;
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public void onClick(View view) {
        MailCommands.checkAppUpdate(this.context, this.upgradeInfo);
    }

    final AboutFragment parent;
    final Context context;
    final ListItemState upgradeInfo;
}

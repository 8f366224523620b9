/*
 * Opens the privacy statement in an external browser through a VIEW intent. When no activity can
 * handle it, it shows a single-button dialog saying a browser must be installed; that button only
 * closes the dialog.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.mobimail.util.ViewUtils;

class PrivacyClickListener implements View.OnClickListener {
    PrivacyClickListener(Fragment parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("http://company.example/legal.html"));

        try {
            this.parent.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Passes an empty title; the DismissDialogListener on the button only closes the
            // dialog.
            ViewUtils.showSingleButtonDialog(this.context, false, "", "请安装浏览器后查看。", new DismissDialogListener(this));
        }

    }

    final Fragment parent;
    final Context context;
}

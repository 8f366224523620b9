/*
 * Menu item handler for the compose screen: it closes the current dialog through ViewUtils, then
 * starts picking an image or a file.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.ItemClickCallback;

class ComposeMenuListener implements ItemClickCallback {

    final MailComposeActivity activity;
    
    ComposeMenuListener(MailComposeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(View v, int which) {
        ViewUtils.dismissDialog();
        // Index 0 picks an image and 1 picks a file; any other index only dismisses the dialog.
        if (which == 0) {
            activity.pickImage();
        } else if (which == 1) {
            activity.pickFile();
        }
    }
}

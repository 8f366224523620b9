/*
 * Resets the sender selector button to unselected whenever the popup window this listener is
 * registered on is dismissed.
 */
package com.netease.mobimail.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final MailComposeActivity activity;
    
    PopupDismissListener(MailComposeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss() {
        activity.selectSenderButton.setSelected(false);
    }

}

/*
 * Shows the swipe user guide over the mail reading screen. It runs only if the activity is not
 * paused and no popup is active. It builds a masked layout with a centered guide image, marks the
 * popup manager active and shows the layout at the activity's root view. UserGuideDismissListener
 * is attached as the popup's callback.
 */
package com.netease.mobimail.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.popup.PopupManager;

class UserGuideRunnable implements Runnable {
    UserGuideRunnable(MailInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (!this.parent.fragment.mailActivity.paused && !PopupManager.getInstance().isActive()) {
            PopupManager popupManager = PopupManager.getInstance();
            // Marked active before showing, so checks made against PopupManager while this popup
            // is up see it as active.
            popupManager.activate();
            RelativeLayout layout = new RelativeLayout(this.parent.fragment.mailActivity);
            layout.setBackgroundResource(R.drawable.bg_userguide_mask);
            ImageView guideImage = new ImageView(this.parent.fragment.mailActivity);
            guideImage.setImageResource(R.drawable.img_userguid_readfling);
            // -2 is WRAP_CONTENT for both width and height; rules 14 and 15 are CENTER_HORIZONTAL
            // and CENTER_VERTICAL, placing the image in the middle of the mask.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(14);
            params.addRule(15);
            guideImage.setLayoutParams(params);
            layout.addView(guideImage);
            popupManager.show(this.parent.fragment.mailActivity, layout);
            // The callback is set after show and before showAt, so UserGuideDismissListener is in
            // place when the popup appears.
            popupManager.setCallback(new UserGuideDismissListener(this));
            popupManager.showAt(this.parent.fragment.mailActivity.getRootView());
        }

    }

    final MailInfoCallback parent;
}

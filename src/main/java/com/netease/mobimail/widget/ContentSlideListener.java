package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends the reveal slide of a row: the content stays shown and the row's focus is dropped.
 */
class ContentSlideListener implements Animation.AnimationListener
{
    final MailListItemCtrl ctrl;
    
    ContentSlideListener(MailListItemCtrl ctrl)
    {
        this.ctrl = ctrl;
    }
    
    @Override
    public void onAnimationStart(Animation animation)
    {
    }
    
    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        ctrl.setOpsVisible(false, true);
        if (ctrl.listAdapter != null)
            ctrl.listAdapter.setFocusedMail(null);
    }
}

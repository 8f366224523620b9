package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends the slide that hides a row's operations view to the left: both views are laid out in
 * their final places, the content at 0.
 */
class OpsHideListener implements Animation.AnimationListener
{
    final MailListItemCtrl ctrl;
    
    OpsHideListener(MailListItemCtrl ctrl)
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
    }
}

package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends a slide after which a row shows its content (the operations view hidden to either side,
 * or the reveal): both views are laid out in their final places, the content at 0.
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

package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends the slide that brings a row's content back from the right: the operations view, which
 * left to the left, is put back beside the content and the row is redrawn.
 */
class ContentShowListener implements Animation.AnimationListener
{
    final MailListItemCtrl ctrl;
    
    ContentShowListener(MailListItemCtrl ctrl)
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
        ctrl.invalidate();
    }
}

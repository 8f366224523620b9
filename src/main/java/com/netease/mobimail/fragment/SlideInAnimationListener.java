/*
 * Starts a matching vertical slide on the mail content when the header animation starts, so the
 * content moves together with the header. The other two animation callbacks do nothing.
 */
package com.netease.mobimail.fragment;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.netease.mobimail.R;

class SlideInAnimationListener implements Animation.AnimationListener {
    SlideInAnimationListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The content starts offset by brief height minus detail height and ends at 0: with a
        // brief header of 80 pixels and a detailed one of 200, it starts 120 pixels up and slides
        // down into place.
        TranslateAnimation contentAnimation = new TranslateAnimation(0.0F, 0.0F, (float)(this.fragment.briefHeader.getMeasuredHeight() - this.fragment.detailHeader.getMeasuredHeight()), 0.0F);
        // Uses the same pref_animation_time resource for its duration, keeping it in step with the
        // header animation.
        contentAnimation.setDuration((long)this.fragment.mailActivity.getResources().getInteger(R.integer.pref_animation_time));
        this.fragment.contentLayout.setAnimation(contentAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    final MailReadFragment fragment;
}

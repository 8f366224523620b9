package com.netease.mobimail.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the logo has moved up (and stays there), the login form shows below it.
 */
class LoginAnimationListener implements Animation.AnimationListener {
  final LoginActivity activity;
  
  LoginAnimationListener(LoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationStart(Animation animation) {
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) {
  }
  
  @Override
  public void onAnimationEnd(Animation animation) {
    activity.loginView.setVisibility(View.VISIBLE);
  }
  
}

/*
 * Scrolls the compose scroll view linearly from startY to endY on each countdown tick and lands
 * exactly on endY when the timer finishes.
 */
package com.netease.mobimail.activity;

import android.os.CountDownTimer;

class ScrollAnimationTimer extends CountDownTimer {
  final ComposeFocusListener parent;
  final int startY;
  final int endY;
  
  ScrollAnimationTimer(ComposeFocusListener parent, long millisInFuture, long countDownInterval,
      int startY, int endY) {
    super(millisInFuture, countDownInterval);
    this.parent = parent;
    this.startY = startY;
    this.endY = endY;
  }
  
  @Override
  public void onTick(long remainMillis) {
    // This assumes a 200 ms duration: with startY 100, endY 500 and 100 ms left, it scrolls to 100
    // + 400 * 100 / 200 = 300.
    parent.activity.scrollView.scrollTo(0, startY + (endY - startY) * (int) (200 - remainMillis) / 200);
  }
  
  @Override
  public void onFinish() {
    parent.activity.scrollView.scrollTo(0, endY);
  }
}

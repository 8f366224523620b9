/*
 * Posted task that optionally focuses a view, then scrolls the compose screen to the offset that
 * getViewTop returns for that view.
 */
package com.netease.mobimail.activity;

import android.view.View;

class ScrollToViewRunnable implements Runnable {
  final MailComposeActivity activity;
  final boolean focus;
  final View view;
  
  ScrollToViewRunnable(MailComposeActivity activity, boolean focus, View view) {
    this.activity = activity;
    this.focus = focus;
    this.view = view;
  }
  
  @Override
  public void run() {
    if(focus)
      view.requestFocus();
    activity.scrollView.scrollTo(0, activity.getViewTop(view));
  }
  
}

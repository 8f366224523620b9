/*
 * When a compose field other than CC or BCC gains focus, hides the empty CC and BCC fields; when
 * the body gains focus, it also animates the scroll to the body's top.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.R;

class ComposeFocusListener implements View.OnFocusChangeListener {
  final MailComposeActivity activity;
  
  ComposeFocusListener(MailComposeActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    int id = v.getId();
    // Losing focus does nothing.
    if(!hasFocus || id == R.id.mailcompose_cc || id == R.id.mailcompose_bcc)
      return;
    activity.hideEmptyCcBcc();

    // 正文获得焦点时滚动到正文位置
    if(id == R.id.mailcompose_content) {
      int scrollY = activity.scrollView.getScrollY();
      int contentTop = activity.contentEdit.getTop();
      // Runs for 200 ms in 10 ms ticks, from the current scroll offset to the body's top.
      new ScrollAnimationTimer(this, 200, 10, scrollY, contentTop).start();
    }
  }
}

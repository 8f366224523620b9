/*
 * Moves through the compose address fields when Enter is pressed. From TO, it goes to CC if the
 * separate CC/BCC block is visible, or else scrolls to the subject. From CC it goes to BCC, and
 * from BCC it scrolls to the subject.
 */
package com.netease.mobimail.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.netease.mobimail.R;

class EditorActionListener implements TextView.OnEditorActionListener {
  final MailComposeActivity activity;
  
  EditorActionListener(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean onEditorAction(TextView v,
      int actionId, KeyEvent event) {
    // The null check is needed because editor actions can arrive without a KeyEvent.
    boolean enterKeyDown = actionId == EditorInfo.IME_NULL
        && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    if(enterKeyDown) {
      // The text view sits two levels below the field container, and the container's id picks the
      // next step.
      View container = (View) v.getParent()
          .getParent();
      int id = container.getId();
      if(id == R.id.mailcompose_to) {
        if(activity.addressesSeparate.getVisibility() == View.VISIBLE)
          activity.ccInput.requestInputFocus();
        else
          activity.postScrollTo(activity.subjectEdit, 100);
      } else if(id == R.id.mailcompose_cc)
        activity.bccInput.requestInputFocus();
      else if(id == R.id.mailcompose_bcc)
        activity.postScrollTo(activity.subjectEdit, 100);
      // Enter is consumed for any container, including ones whose id matches none of the three.
      return true;
    }
    return false;
  }
  
}

/*
 * Fills the compose screen once the message HTML is loaded. When editing a draft, the HTML is
 * split into body text and the web view part. Otherwise the whole HTML goes to the web view with
 * the quote HTML inserted.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.util.HtmlUtils;

class DraftLoadCallback implements TaskCallback {
  final MailComposeActivity activity;
  
  DraftLoadCallback(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onUpdate(Object value) {
  }

  @Override
  public void onResult(int errCode, Object data) {
    if(activity.isFinishing())
      return;
    String html = (String)data;
    if("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)) {
      // parts[0] goes into the text box and parts[1] to the web view, so the split must return at
      // least two entries.
      String[] parts = HtmlUtils.splitEditorHtml(html);
      activity.contentEdit.setText(parts[0]);
      try {
        activity.originalWebView.loadDataWithBaseURL(null, parts[1], "text/html",
            "utf-8", null);
      }
      catch(Exception e) {
      }
    } else {
      activity.originalWebView.loadDataWithBaseURL(null, HtmlUtils.insertIntoHtml(html, activity.quoteHtml), "text/html", "utf-8", null);
    }
  }

  @Override
  public void onComplete() {
  }
  
}

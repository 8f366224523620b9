/*
 * Receives the rendered source message as HTML and shows it in the compose screen's original-mail
 * web view, with the activity's quote HTML inserted.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.util.HtmlUtils;

class ComposeBodyLoadCallback implements TaskCallback {
  final ComposeSendCallback parent;
  
  ComposeBodyLoadCallback(ComposeSendCallback parent) {
    this.parent = parent;
  }
  
  @Override
  public void onUpdate(Object value) {
  }

  @Override
  public void onResult(int errCode, Object data) {
    // The data is cast to String, so the task must hand over the rendered HTML.
    String html = (String) data;
    parent.activity.originalWebView.loadDataWithBaseURL(null, HtmlUtils.insertIntoHtml(html, parent.activity.quoteHtml), "text/html", "utf-8", null);
  }

  @Override
  public void onComplete() {
  }
  
}

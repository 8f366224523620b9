/*
 * Handles the end of a task started from the compose screen: it clears the saving flag and calls
 * removeAttachment with null, then on success renders the source mail into the quote area through
 * ComposeBodyLoadCallback.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;

class ComposeSendCallback implements TaskCallback {
  final MailComposeActivity activity;
  
  ComposeSendCallback(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onUpdate(Object value) {
  }

  @Override
  public void onResult(int errCode, Object data) {
    if(activity.isFinishing())
      return;
      activity.saving = false;
      activity.removeAttachment(null);
      if(errCode == 0) {
        // 将原邮件内容加载到引用区域
        MailCommands.renderMessage(activity, activity.sourceMail, null, new ComposeBodyLoadCallback(this));
      }
  }

  @Override
  public void onComplete() {
    // Repeats the reset from onResult without the finishing check and without rendering.
    activity.saving = false;
    activity.removeAttachment(null);
  }
}

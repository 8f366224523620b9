/*
 * Runs when the step before sending ends. On success it deletes the edited draft, sends the
 * feedback log, gives an empty subject a default text built from the account address and sends the
 * draft with the activity's taskCallback. On failure it shows a failed-send notice.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.notification.MailNotifier;

class MailSendCallback implements TaskCallback {
  final MailComposeActivity activity;
  
  MailSendCallback(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onUpdate(Object value) {
  }

  @Override
  public void onResult(int errCode, Object data) {
    if(errCode == 0) {
      activity.deleteEditedDraft();
      activity.sendFeedbackLog();
      if(activity.draftMail.getSubject()==null || activity.draftMail.getSubject().equals(""))
        activity.draftMail.setSubject(activity.getString(R.string.mailcompose_subject_default, activity.account.getAddress()));
      MailCommands.sendMessageAsync(activity.account, activity.draftMail, activity.taskCallback);
    }
    else {
      // Code 17 adds the SD card message; any other failure gets an empty message.
      String message = "";
      if(17 == errCode)
        message = activity.getString(R.string.sdcard_error_notification);
      MailNotifier.getInstance(activity).showSendResult(false, message);
    }
  }

  @Override
  public void onComplete() {
  }
  
}

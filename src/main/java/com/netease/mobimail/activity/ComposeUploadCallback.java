/*
 * Tracks one attachment task on the compose screen: progress goes into the row's progress bar, and
 * when the task ends the row view is tagged with the attachment info and passed to
 * removeAttachment.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.netease.mobimail.R;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.util.ViewUtils;

class ComposeUploadCallback implements TaskCallback {
  final MailComposeActivity activity;
  final View view;
  final AttachmentInfo helper;
  final MessagePart mailInfo;
  final ProgressBar progressBar;
  
  ComposeUploadCallback(MailComposeActivity activity, View view, AttachmentInfo helper, MessagePart mailInfo, ProgressBar progressBar) {
    this.activity = activity;
    this.view = view;
    this.helper = helper;
    this.mailInfo = mailInfo;
    this.progressBar = progressBar;
  }
  
  @Override
  public void onUpdate(Object value) {
    // The first element of the update array is the progress value, which is sent straight to the
    // bar.
    Integer[] values = (Integer[]) value;
    int progress = values[0];
    progressBar.setProgress(progress);
  }

  @Override
  public void onResult(int errCode, Object data) {
    if(!activity.isFinishing()) {
      // The helper takes the part's local file name and is set as the view's tag before the view
      // is passed to removeAttachment.
      helper.setName(mailInfo.getLocalFileName());
      view.setTag(helper);
      activity.removeAttachment(view);
      progressBar.setVisibility(View.GONE);
      // 17：SD卡不可用
      if(17 == errCode) {
        ViewUtils.showAlertDialog(activity, null, activity.getString(R.string.sdcard_error), 
            activity.getString(R.string.dialog_button_ok), null, null, null);
      }
    }
  }

  @Override
  public void onComplete() {
    // Unlike onResult, this path neither renames the helper nor hides the bar, and it does not
    // check whether the activity is finishing.
    view.setTag(helper);
    activity.removeAttachment(view);
  }
  
}

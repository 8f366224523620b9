/*
 * Handles the end of a draft save. On success it calls deleteEditedDraft, sends the feedback log,
 * clears the edited flag, shows the saved toast and reloads drafts in the mail list if a mail
 * center instance exists.
 */
package com.netease.mobimail.activity;

import android.widget.Toast;
import com.netease.mobimail.R;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.util.ViewUtils;

class DraftSaveCallback implements TaskCallback {
  final MailComposeActivity activity;
  
  DraftSaveCallback(MailComposeActivity activity) {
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
      
      activity.edited = false;
      ViewUtils.showToast(activity, R.string.mailcompose_draft_saved,
          Toast.LENGTH_SHORT);
      
      if(MailCenterActivity.getInstance()
          != null)
        MailCenterActivity.getInstance().getMailListView().reloadDraft();
    }
    else {
      // Only codes 17 and 3 show the save-error toast; any other failure passes without notice.
      if(17 == errCode || 3 == errCode)
        ViewUtils.showToast(activity, R.string.mailcompose_draft_save_error, Toast.LENGTH_LONG);
    }
  }

  @Override
  public void onComplete() {
  }
  
}

/*
 * Tracks sending from the compose screen. Progress updates go to the send notification, and the
 * result shows success or failure there. A successful reply or forward also flags the source
 * message and redraws the mail list.
 */
package com.netease.mobimail.activity;

import android.widget.Toast;
import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.notification.MailNotifier;
import com.netease.mobimail.util.ViewUtils;

import java.util.ArrayList;

class ReplyForwardCallback implements TaskCallback {
  final MailComposeActivity activity;
  
  ReplyForwardCallback(MailComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onUpdate(Object value) {
    // The first element must be an Integer progress; anything else, or an empty array, is
    // swallowed and leaves the notification as it was.
    Object[] values = (Object[]) value;
    try {
      int progress = (Integer) values[0];
      MailNotifier.getInstance(activity).updateSendProgress(progress);
    }
    catch(Exception e) {
    }
  }

  @Override
  public void onResult(int errCode, Object data) {
    // The notification is updated for every code before the code is examined.
    MailNotifier.getInstance(activity).showSendResult(errCode
        == 0);
    // Code 4 adds a network error toast on top of the failed notice; other failures show only the
    // notice.
    if(4 == errCode) {
      ViewUtils.showToast(activity,
          R.string.login_error_network, Toast.LENGTH_SHORT);
    } else if(errCode == 0) {
      // Reply and reply-all pass the source message to markMessagesReplied; forward passes it to
      // markMessagesForwarded. Both need sourceMail and tell the list to redraw.
      if(activity.sourceMail
          != null && ("com.netease.mobimail.intent.action.REPLY".equals(activity.action)
          || "com.netease.mobimail.intent.action.REPLY_ALL".equals(activity.action))) {
        // The list holds the source message's getData value as its only entry.
        ArrayList uids = new ArrayList();
        uids.add(activity.sourceMail.getData());
        MailCommands.markMessagesReplied(MailCommands.getCurrentAccount(), activity.sourceMail.getSubject(),
            uids, true);
        // The list is redrawn only if a mail center instance exists.
        MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
        if(mailCenterActivity != null) {
          mailCenterActivity.getMailListView().notifyDataChanged();
        }
      } else if(activity.sourceMail != null && "com.netease.mobimail.intent.action.FORWARD".equals(activity.action)) {
        ArrayList uids = new ArrayList();
        uids.add(activity.sourceMail.getData());
        MailCommands.markMessagesForwarded(MailCommands.getCurrentAccount(), activity.sourceMail.getSubject(),
            uids, true);
        MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
        if(mailCenterActivity != null) {
          mailCenterActivity.getMailListView().notifyDataChanged();
        }
      }
    }
  }

  @Override
  public void onComplete() {
  }
  
}

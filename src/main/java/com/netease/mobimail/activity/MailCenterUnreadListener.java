package com.netease.mobimail.activity;

import com.netease.mobimail.receiver.NetChangeListener;

class MailCenterUnreadListener implements NetChangeListener {
  final MailCenterActivity activity;
  
  MailCenterUnreadListener(MailCenterActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onUnreadCountChanged(int unreadMessageCount) {
    // Passes every unread count change straight to the mail list.
    activity.getMailListView().setUnreadCount(unreadMessageCount);
  }
  
}

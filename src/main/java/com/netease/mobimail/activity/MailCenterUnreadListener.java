package com.netease.mobimail.activity;

import com.netease.mobimail.receiver.NetChangeListener;

class MailCenterUnreadListener implements NetChangeListener {
  final MailCenterActivity activity;
  
  MailCenterUnreadListener(MailCenterActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onNetChanged(int netType) {
    // Passes every network type change to the mail list, which reloads on a connected type.
    activity.getMailListView().startLoad(netType);
  }
  
}

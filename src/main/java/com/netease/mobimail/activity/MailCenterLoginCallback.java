/*
 * Follows the message update started by MailCenterKeyHandler. A phase 4098 update refreshes that
 * account's mails in the list, and the result stops the refresh spinner while the screen is active
 * with the right view shown.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.TaskCallback;

class MailCenterLoginCallback implements TaskCallback {
  final MailCenterKeyHandler parent;
  
  MailCenterLoginCallback(MailCenterKeyHandler parent) {
    this.parent = parent;
  }
  
  @Override
  public void onUpdate(Object value) {
    Object[] values = (Object[]) value;
    int phase = 0;
    // A missing or non-Integer first element leaves the phase at 0, which matches no case.
    try {
      phase = (Integer) values[0];
    }
    catch(Exception e) {
    }
    switch(phase) {
    case 4098:
      long accountId = (Long) values[1];
      parent.activity.getMailListView().refreshMail(accountId);
      break;
    }
  }
  
  @Override
  public void onResult(int errCode, Object data) {
    if(!parent.activity.paused && parent.activity.isRightViewShown()
        ) 
      parent.activity.listFragment.setRefreshing(false);
  }
  
  @Override
  public void onComplete() {
  }
}

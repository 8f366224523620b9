/*
 * Starts a message update for each account and folder table it is given. If the screen is not
 * paused and the table holds only the open mailbox of the current account, it stops the refresh
 * spinner and returns whether the right view is shown; otherwise it returns false.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.filter.HeaderFilter;

import java.util.Map;

class MailCenterKeyHandler implements HeaderFilter {
  final MailCenterActivity activity;
  
  MailCenterKeyHandler(MailCenterActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean accept(Account account, Map folderTable) {
    MailCommands.updateMessages(account, folderTable, new MailCenterLoginCallback(this));
    Account folder = MailCommands.getCurrentAccount();
    // For example, a table of two folders returns false even when one of them is open.
    if(!activity.paused && folder.getAccountId() == account.getAccountId() && folderTable.size() == 1
        && folderTable.containsKey(activity.getCurrentMailboxKey())) {
      activity.listFragment.setRefreshing(false);
      return activity.isRightViewShown();
    }
    return false;
  }
  
}

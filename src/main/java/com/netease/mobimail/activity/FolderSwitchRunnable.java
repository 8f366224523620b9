/*
 * Loads the mailbox chosen in the folder switch, either the inbox of the given account or the
 * given folder, then returns the list to its first row 50 ms later.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.MailCommands;

class FolderSwitchRunnable implements Runnable {
  final FolderSwitchAnimationListener parent;
  
  FolderSwitchRunnable(FolderSwitchAnimationListener parent) {
    this.parent = parent;
  }
  
  @Override
  public void run() {
    if(parent.isInbox) {
      MailCommands.switchAccount(parent.folder.getAddress());
      MailCommands.setCurrentMailbox("INBOX");
      parent.activity.getMailListView().loadMailbox(true, "INBOX", "收件箱");
    } else {
      String folderFullName = parent.folderItem.getKey();
      // The flaged key is loaded under a fixed label and does not become the current mailbox.
      if(!parent.folderItem.getKey().equals("flaged")) {
        MailCommands.setCurrentMailbox(folderFullName);
        parent.activity.getMailListView().loadMailbox(false, folderFullName,
            parent.folderItem.getDisplayName());
      } else
        parent.activity.getMailListView().loadMailbox(false, folderFullName,
            "星标邮件");
    }
    // SelectFirstRunnable runs 50 ms after loadMailbox returns and sets the list selection to row
    // 0.
    parent.activity.getMailListView().postDelayed(new SelectFirstRunnable(this),
        50);
  }
  
}

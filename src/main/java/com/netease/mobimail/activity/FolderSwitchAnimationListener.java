/*
 * Waits for the folder switch animation to end, then posts a FolderSwitchRunnable to the mail list
 * view, which reads this listener's fields to pick the mailbox.
 */
package com.netease.mobimail.activity;

import android.view.animation.Animation;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;

class FolderSwitchAnimationListener implements Animation.AnimationListener {
  final MailCenterActivity activity;
  final boolean isInbox;
  /**
   * The account that is switched to when isInbox is true; folderItem is used otherwise.
   */
  final Account folder;
  final Folder folderItem;
  
  FolderSwitchAnimationListener(MailCenterActivity activity, boolean isInbox, Account folder,
      Folder folderItem) {
    this.activity = activity;
    this.isInbox = isInbox;
    this.folder = folder;
    this.folderItem = folderItem;
  }
  
  @Override
  public void onAnimationStart(Animation arg0) {
  }
  
  @Override
  public void onAnimationRepeat(Animation arg0) {
  }
  
  @Override
  public void onAnimationEnd(Animation arg0) {
    activity.getMailListView().post(new FolderSwitchRunnable(this));
  }
}

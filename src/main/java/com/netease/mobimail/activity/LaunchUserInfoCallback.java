/*
 * Receives the update check result started at launch. A non-null result is saved, and if the mail
 * center exists and has a list fragment, that fragment checks for updates again.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ValueListener;
import com.netease.mobimail.fragment.MailCenterListFragment;
import com.netease.mobimail.model.ListItemState;

class LaunchUserInfoCallback implements ValueListener {
  final LaunchRunnable parent;
  
  LaunchUserInfoCallback(LaunchRunnable parent) {
    this.parent = parent;
  }
  
  @Override
  public void onValue(Object value) {
    // A null value means nothing is saved or refreshed.
    if(value != null) {
      MailCommands.saveUpdateInfo((ListItemState) value);
      if(MailCenterActivity.getInstance() != null) {
        MailCenterListFragment listFragment = MailCenterActivity.getInstance()
            .getListFragment();
        if(listFragment != null)
          listFragment.checkUpdate(true);
      }
    }
  }
}

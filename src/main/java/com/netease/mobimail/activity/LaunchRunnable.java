package com.netease.mobimail.activity;

import android.content.Intent;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.popup.UpgradeTracker;

class LaunchRunnable implements Runnable {
  final LaunchActivity activity;
  
  LaunchRunnable(LaunchActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    // Until the data is loaded, this retries every 1000 ms through launchTask and does nothing
    // else.
    if(!MailCommands.isInitialized())
      activity.handler.postDelayed(activity.launchTask, 1000);
    else {
      UpgradeTracker.getInstance()
          .checkUpgrade(activity);
      // A shortcut is created only after an upgrade, and only when none exists.
      if(UpgradeTracker.getInstance()
          .isUpgraded() && !activity.hasShortcut())
        activity.createShortcut();
      // The update check starts before this screen is left; LaunchUserInfoCallback keeps its
      // result.
      MailCommands.checkUpdate(new LaunchUserInfoCallback(this));
      // With a current folder this opens the mail center, without one it opens login; both paths
      // finish this screen.
      if(MailCommands.getCurrentAccount()
          != null) {
        activity.startActivity(new Intent(activity,
            MailCenterActivity.class));
        activity.overridePendingTransition(R.anim.fade_in_start, R.anim.fade_out_start);
        activity.finish();
      } else {
        Intent intent = new Intent(activity,
            LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
      }
    }
  }
  
}

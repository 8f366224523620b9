/*
 * Sets the mail list selection back to its first row; it reaches the list through the
 * FolderSwitchRunnable that posted it.
 */
package com.netease.mobimail.activity;

class SelectFirstRunnable implements Runnable {
  final FolderSwitchRunnable parent;
  
  SelectFirstRunnable(FolderSwitchRunnable parent) {
    this.parent = parent;
  }
  
  @Override
  public void run() {
    parent.parent.activity.getMailListView().setSelection(0);
  }
}

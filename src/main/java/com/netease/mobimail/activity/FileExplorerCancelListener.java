/*
 * When the file explorer's loading dialog is cancelled, for example with Back, this calls the
 * activity's cancelLoading.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class FileExplorerCancelListener implements DialogInterface.OnCancelListener {
  final FileExplorerActivity activity;
  
  FileExplorerCancelListener(FileExplorerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    activity.cancelLoading();
  }
  
}

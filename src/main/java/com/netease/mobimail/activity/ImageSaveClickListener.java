/*
 * Saves the viewed image to downloads when the save button is tapped, then disables the button and
 * shows a saved toast.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.util.ViewUtils;

class ImageSaveClickListener implements View.OnClickListener {
  final ImageViewActivity activity;
  
  ImageSaveClickListener(ImageViewActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // The button is disabled before saving, so further taps do nothing; the toast does not check
    // the outcome of the save.
    activity.saveButton.setEnabled(false);
    MailCommands.saveToDownloads(activity, activity.imagePath);
    ViewUtils.showToast(activity,
        R.string.imageview_saved, Toast.LENGTH_SHORT);
  }
  
}

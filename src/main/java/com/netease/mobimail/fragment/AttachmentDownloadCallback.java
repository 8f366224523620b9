/*
 * Receives the progress and the outcome of an attachment download started by
 * AttachmentClickListener, and updates that row's views. Progress arrives as an Integer array
 * whose first element is the percentage. On the result it swaps the progress text back for the
 * status icon. On success it opens the attachment; on failure it chooses an error reaction by
 * result code. Results that arrive while the activity is finishing or paused are ignored entirely.
 */
package com.netease.mobimail.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ReAuthActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.util.ViewUtils;

class AttachmentDownloadCallback implements TaskCallback {
    AttachmentDownloadCallback(AttachmentClickListener parent, TextView progressText, ImageView statusIcon, View itemView) {
        this.parent = parent;
        this.progressText = progressText;
        this.statusIcon = statusIcon;
        this.itemView = itemView;
    }

    @Override
    public void onUpdate(Object progress) {
        // Only element 0 of the progress array is read; a value of 42 shows as "42%".
        int percent = ((Integer[])((Integer[])progress))[0].intValue();
        this.progressText.setText(percent + "%");
    }

    @Override
    public void onResult(int code, Object result) {
        Log.d("MailReadFragment", "download finished");
        // Skips every view update once the activity is finishing or paused, so no dialog or toast
        // is raised on a screen that is going away.
        if (!this.parent.fragment.mailActivity.isFinishing() && !this.parent.fragment.mailActivity.paused) {
            // 8 is GONE and 0 is VISIBLE: the percentage text is removed and the status icon
            // returns.
            this.progressText.setVisibility(8);
            this.statusIcon.setVisibility(0);
            this.itemView.setClickable(true);
            if (code == 0) {
                this.statusIcon.setBackgroundResource(R.drawable.mail_read_attachment_view);
                this.parent.fragment.openAttachment(this.parent.attachment);
            } else if (17 == code) {
                // storage not usable
                ViewUtils.showAlertDialog(this.parent.fragment.mailActivity, null, this.parent.fragment.mailActivity.getString(R.string.sdcard_error), this.parent.fragment.mailActivity.getString(R.string.dialog_button_ok), null, null, null);
            } else if (9 == code) {
                // credentials rejected, ask the user to sign in again
                Account account = MailCommands.getCurrentAccount();
                if (account != null) {
                    ReAuthActivity.start(this.parent.fragment.mailActivity, account.getAddress());
                }
            } else if (4 == code) {
                Toast.makeText(this.parent.fragment.mailActivity, "网络连接失败，请检查网络连接后重试", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onComplete() {
    }

    final AttachmentClickListener parent;
    final TextView progressText;
    final ImageView statusIcon;
    final View itemView;
}

/*
 * Handles a tap on an attachment row in MailReadFragment, taking one of three routes. Displayable
 * attachments are opened directly. One that needs no download, and whose key the fragment cannot
 * handle as a MIME type, is opened by URL. Every other attachment is downloaded through
 * MailCommands, with the row switched to a percentage display. AttachmentDownloadCallback then
 * restores the row and opens the file.
 */
package com.netease.mobimail.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.MessagePart;

class AttachmentClickListener implements View.OnClickListener {
    AttachmentClickListener(MailReadFragment fragment, MessagePart attachment, boolean needsDownload, String attachmentKey) {
        this.fragment = fragment;
        this.attachment = attachment;
        this.needsDownload = needsDownload;
        this.attachmentKey = attachmentKey;
    }

    @Override
    public void onClick(View view) {
        // Turns off the fragment's swipe interception, so FlingGestureListener ignores gestures
        // while the attachment is being handled.
        this.fragment.interceptingTouch = false;
        if (this.attachment.isDisplayable()) {
            this.fragment.openAttachment(this.attachment);
        } else if (!this.needsDownload && !this.fragment.canHandleMimeType(this.attachmentKey)) {
            this.fragment.openAttachmentByUrl(this.attachment);
        } else {
            // Blocks repeated taps while the download runs; AttachmentDownloadCallback makes the
            // row clickable again when a result arrives.
            view.setClickable(false);
            Log.d("MailReadFragment", "prepare to download");
            TextView progressView = (TextView)view.findViewById(R.id.attachment_progress);
            ImageView statusView = (ImageView)view.findViewById(R.id.attachment_status);
            // Hides the status icon (4 is INVISIBLE) and shows the progress text (0 is VISIBLE),
            // starting at 0%.
            statusView.setVisibility(4);
            progressView.setVisibility(0);
            progressView.setText("0%");
            MailCommands.openAttachmentInFolder(this.fragment.mail, this.attachment, new AttachmentDownloadCallback(this, progressView, statusView, view));
        }
    }

    final MailReadFragment fragment;
    final MessagePart attachment;
    final boolean needsDownload;
    final String attachmentKey;
}

/*
 * Reports download progress to a DownloadAttachmentTask as a whole percentage, or aborts with
 * error 21 once the task is cancelled.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NoOpSyncListener;

class DownloadProgressCallback extends NoOpSyncListener {
    final DownloadAttachmentTask task;

    DownloadProgressCallback(DownloadAttachmentTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long current, long total) throws MailException {
        if(this.task.isCancelled()) {
            throw new MailException(21);
        } else {
            // Example: 512 of 2048 bytes gives 0.25, posted as 25. The int cast truncates, so 999
            // of 1000 posts 99.
            float progress = (float)current / (float)total;
            int p = (int)(progress * 100.0F);
            this.task.postProgress(new Integer[]{Integer.valueOf(p)});
        }
    }
}

/*
 * Converts upload progress of the mail being sent into a percentage tagged 4110 for its
 * OutboxSendTask, and throws error code 21 once that task is cancelled.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.ProgressListener;

class OutboxProgressListener implements ProgressListener {

    final OutboxSendTask task;
    
    OutboxProgressListener(OutboxSendTask task) {
        this.task = task;
    }
    
    @Override
    public void onProgress(long progress, long total) throws MailException {
        if (task.isCancelled()) {
            throw new MailException(21);
        }

        // Example: 300 of 1200 bytes gives 25, which is posted as the pair 4110, 25.
        int value = (int) ((float) progress / total * 100f);
        // 4110: upload progress of the current mail
        task.postProgress(
                Integer.valueOf(4110),
                Integer.valueOf(value));
    }
}

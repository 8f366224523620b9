/*
 * Turns byte progress from a download into a whole percentage for its DownloadTask, and aborts the
 * download by throwing once that task is cancelled.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.ProgressListener;

class DownloadProgressListener implements ProgressListener {

    final DownloadTask task;
    
    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }
    
    @Override
    public void onProgress(long progress, long total) throws MailException {
        if (task.isCancelled()) {
            throw new MailException(21);
        }

        // Example: 512 of 2048 gives 25. A total of 0 makes the float NaN or infinite, and the int
        // cast turns that into 0 or Integer.MAX_VALUE.
        int value = (int) ((float) progress / total * 100f);
        task.postProgress(Integer.valueOf(value));
    }
}

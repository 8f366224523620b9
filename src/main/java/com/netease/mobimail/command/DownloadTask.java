/*
 * Downloads an update package in the background through UpdateChecker and relays percentage
 * progress and the final error code to an optional TaskCallback. A DownloadProgressListener bound
 * to this task feeds percentages into postProgress, and they reach the callback's onUpdate.
 * Cancelling the task makes that listener throw, which ends the download.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.ProgressListener;
import com.netease.mobimail.net2.UpdateChecker;

final class DownloadTask extends BaseTask<Void, Integer, Integer> {
    
    final String fileName;
    final String url;
    final TaskCallback callback;
    
    DownloadTask(String fileName, String url, TaskCallback callback) {
        this.fileName = fileName;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        onDownloaded(resultCode);
    }
    
    // Lets the callback classes report progress through this task.
    void postProgress(Integer... values) {
        this.publishProgress(values);
    }

    /**
     * Returns 0 on success, otherwise the MailException's error code.
     */
    protected Integer download(Void... params) {
        ProgressListener progressListener = new DownloadProgressListener(this);
        try {
            UpdateChecker.getInstance().downloadPackage(this.fileName, this.url, progressListener);
        } catch (MailException ex) {
            return ex.getErrorCode();
        }
        return 0;
    }
    
    protected void onDownloaded(Integer resultCode) {
        if (callback != null) {
            // The payload is always null; only the code reports the outcome.
            callback.onResult(resultCode, null);
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        onDownloadProgress(values);
    }
    
    protected void onDownloadProgress(Integer... values) {
        if (callback != null) {
            // The whole Integer array is passed as the update argument, so the callback finds the
            // percentage at index 0.
            callback.onUpdate(values);
        }
    }
}

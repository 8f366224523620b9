/*
 * Downloads one attachment part of a mail in the background. DownloadProgressCallback turns
 * transfer counts into percentages and feeds them through postProgress and onProgressUpdate to the
 * callback's onUpdate. Once the task is cancelled, that listener throws error 21, which aborts the
 * download. A normal finish reports the result code to the callback, or to MailCommands.callback
 * as code 4101 when there is none. A cancelled run goes through onFinished instead.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

final class DownloadAttachmentTask extends BaseTask {
    final Account account;
    final MessageWrapper mail;
    final MessagePart part;
    final TaskCallback callback;

    DownloadAttachmentTask(Account account, MessageWrapper mail, MessagePart part, TaskCallback callback) {
        this.account = account;
        this.mail = mail;
        this.part = part;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.download((Void[])params);
    }

    @Override
    protected void onCancelled(Object result) {
        this.onFinished((Integer)result);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        // The cast holds because DownloadProgressCallback passes an Integer[] as the whole varargs
        // array, and that array reaches here unchanged.
        this.deliverProgress((Integer[])progress);
    }

    // Lets the callback classes report progress through this task.
    void postProgress(Object... values) {
        this.publishProgress(values);
    }

    protected Integer download(Void... params) {
        try {
            DownloadProgressCallback listener = new DownloadProgressCallback(this);
            NetSchedulerFacade.downloadAttachment(this.account, this.mail, this.part, listener);
            DataManager.getInstance().deleteMessage(this.account, this.mail);
        } catch (MailException error) {
            return Integer.valueOf(error.getErrorCode());
        }

        return Integer.valueOf(0);
    }

    protected void onFinished(Integer result) {
        // Code 21 means the download stopped on cancellation, so the part's local file, if it has
        // one, is removed. Any other code, such as 0 when the download ended before the cancel was
        // seen, keeps the file.
        if(result.intValue() == 21) {
            String localFileName = this.part.getLocalFileName();
            if(localFileName != null) {
                FileManager.deleteFileAtPath(this.part.getLocalFileName());
            }
        }

        if(this.callback != null) {
            // Runs for every cancelled task, whatever the result code.
            this.callback.onComplete();
        }

    }

    protected void deliverResult(Integer result) {
        if(!this.isCancelled()) {
            if(this.callback != null) {
                this.callback.onResult(result.intValue(), null);
            } else if(MailCommands.callback != null) {
                MailCommands.callback.onResult(4101, result);
            }

        }
    }

    protected void deliverProgress(Integer... progress) {
        if(this.callback != null) {
            this.callback.onUpdate(progress);
        }

    }


}

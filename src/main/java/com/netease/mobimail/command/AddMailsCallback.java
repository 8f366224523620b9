/*
 * Stores each batch of mails that a FetchHeadersTask loads, then files it in the task's results
 * map under the first mail's getSubject() value. After every batch, empty ones too, it throws
 * MailException(21) if the task was cancelled, which ends the load.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NoOpSyncListener;

import java.util.List;

class AddMailsCallback extends NoOpSyncListener {
    final FetchHeadersTask task;

    AddMailsCallback(FetchHeadersTask task) {
        this.task = task;
    }

    @Override
    public void onBatchLoaded(List mails) throws MailException {
        try {
            if (mails.size() > 0) {
                this.task.manager.saveMessages(this.task.account, mails);
                // Skipped when saveMessages throws, because both calls share the try block.
                this.task.results.put(((MessageWrapper) mails.get(0)).getSubject(), mails);
            }
        } catch (MailException error) {
            Log.d("UICommand", "addMails error: " + error.getErrorCode());
        }

        if (this.task.isCancelled()) {
            throw new MailException(21);
        }
    }
}

/*
 * Listener that a FetchMailsTask passes to its network loads. Each header batch is saved, added to
 * the task's fetchedCount and announced with progress code 4097, plus 4105 unless headerFetchMode
 * is 2. Each ready message is posted as 4098 with the mail, and each status change is stored in
 * lastProgress and posted as 4106. Cancellation becomes MailException(21), which ends the current
 * load.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.net2.NoOpSyncListener;

import java.util.List;

class FetchHeaderCallback extends NoOpSyncListener {
    final FetchMailsTask task;

    FetchHeaderCallback(FetchMailsTask task) {
        this.task = task;
    }

    @Override
    public void onBatchLoaded(List mails) throws MailException {
        try {
            Log.i("UICommand", "mails header received. ready to store.");
            DataManager store = DataManager.getInstance();
            store.saveMessages(this.task.account, mails);
        } catch (MailException error) {
            Log.d("UICommand", "addMails error: " + error.getErrorCode());
        }

        // Counted even when saving failed, so fetchedCount tracks what the server sent rather than
        // what was stored.
        this.task.fetchedCount += mails.size();
        this.task.postProgress(new Object[]{Integer.valueOf(4097)});
        if(this.task.headerFetchMode != 2) {
            this.task.postProgress(new Object[]{Integer.valueOf(4105)});
        }

        if(this.task.isCancelled()) {
            throw new MailException(21);
        }
    }

    @Override
    public void onMessageReady(MessageWrapper mail) {
        if(this.task.isCancelled()) {
            // rethrow never returns; the leading throw only lets the compiler see that this branch
            // ends here.
            throw rethrow(new MailException(21));
        } else {
            this.task.postProgress(new Object[]{Integer.valueOf(4098), mail});
        }
    }

    @Override
    public void onStatusChanged(MailCursorIterator progress) {
        this.task.lastProgress = progress;
        this.task.postProgress(new Object[]{Integer.valueOf(4106), progress});
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

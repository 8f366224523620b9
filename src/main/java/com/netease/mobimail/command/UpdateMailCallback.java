/*
 * Updates in the store each mail that a LoadMailsTask fetch delivers, then posts progress code
 * 4098 with the mail id. An update failure is logged and posts nothing. After every mail it throws
 * MailException(21) if the task was cancelled.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NoOpSyncListener;

class UpdateMailCallback extends NoOpSyncListener {
    final LoadMailsTask task;

    UpdateMailCallback(LoadMailsTask task) {
        this.task = task;
    }

    @Override
    public void onMessageReady(MessageWrapper mail) {
        try {
            DataManager store = DataManager.getInstance();
            store.updateMessage(this.task.account, mail);
            Log.d("UICommand", "update mail " + mail.getId());
            this.task.postProgress(new Object[]{Integer.valueOf(4098), mail.getId()});
        } catch (MailException error) {
            Log.d("UICommand", "update mail error: " + error.getErrorCode());
        }

        // Checked even when the update failed, so cancellation takes effect on the next delivered
        // mail.
        if(this.task.isCancelled()) {
            throw rethrow(new MailException(21));
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

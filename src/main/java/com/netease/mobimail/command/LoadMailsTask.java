/*
 * Fetches the contents of mails grouped by folder key, with one NetSchedulerFacade call per map
 * entry, all through one UpdateMailCallback. That listener updates each stored mail and posts 4098
 * with its id through postProgress, which reaches the callback's onUpdate as the raw array. The
 * result code goes to the callback, or to MailCommands.callback as 4099 when there is none.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;
import com.netease.mobimail.net2.SyncListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class LoadMailsTask extends BaseTask {
    final Account account;
    final Map mailsByFolder;
    final TaskCallback callback;
    /**
     * Built during construction with this task, and first used in loadMails.
     */
    SyncListener listener = new UpdateMailCallback(this);

    LoadMailsTask(Account account, Map mailsByFolder, TaskCallback callback) {
        this.account = account;
        this.mailsByFolder = mailsByFolder;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadMails((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    // Lets the callback classes report progress through this task.
    void postProgress(Object... values) {
        this.publishProgress(values);
    }

    protected Integer loadMails(Void... params) {
        try {
            Iterator it = this.mailsByFolder.keySet().iterator();

            while(it.hasNext()) {
                String key = (String)it.next();
                // The first failing folder ends the loop, so later folders are not fetched. An
                // empty map gives 0 without any call.
                NetSchedulerFacade.fetchMessages(this.account, (List)this.mailsByFolder.get(key), key, this.listener);
            }
        } catch (MailException error) {
            Log.d("UICommand", "getMails error: " + error.getErrorCode());
            return Integer.valueOf(error.getErrorCode());
        }

        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        if(this.callback != null) {
            this.callback.onResult(result.intValue(), null);
        } else if(MailCommands.callback != null) {
            MailCommands.callback.onResult(4099, result);
        }

    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // Unlike results, progress has no MailCommands.callback fallback.
        if(this.callback != null) {
            this.callback.onUpdate(progress);
        }

    }
}

/*
 * Queued background task that loads the first page of headers for each listed folder of an
 * account. It reports through either its own callback or the shared MailCommands.callback. Each
 * folder's page is requested through NetSchedulerFacade with an AddMailsCallback bound to this
 * task. A 4105 progress value is published on both success and failure and makes the progress
 * handler call finish(); any other progress value is forwarded to whichever callback is present.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;
import com.netease.mobimail.net2.QueuedTask;
import com.netease.mobimail.net2.SyncListener;
import com.netease.mobimail.net2.TaskQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FetchHeadersTask extends QueuedTask<Void, Object, Integer> {
    
    final Account account;
    final List folders;
    final TaskCallback callback;
    
    /**
     * results is what a task-level callback receives in onFetched; this class itself never adds to
     * it.
     */
    Map results = new HashMap();
    
    DataManager manager = DataManager.getInstance();
    
    SyncListener fetchListener = new AddMailsCallback(this);

    FetchHeadersTask(TaskQueue queue, Account account, List folders,
            TaskCallback callback) {
        super(queue);
        this.account = account;
        this.folders = folders;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return fetchHeaders(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        onFetched(resultCode);
    }
    
    protected Integer fetchHeaders(Void... params) {
        try {
            // A MailException in any folder ends the loop, so the folders after it are not
            // fetched.
            for (String folder : (List<String>)folders) {
                // getLastMailId must not return null, because it is unboxed below.
                Long lastSyncSeq = manager.getLastMailId(account, folder);
                // A last id of -1 loads just 1 header and any other value loads 50, always from
                // offset 0.
                int pageSize = (lastSyncSeq.longValue() == -1) ? 1 : 50;
                NetSchedulerFacade.loadPage(account, folder, 0, pageSize, true,
                        fetchListener);
            }
            Log.i("UICommand", "fetch header for push done");
            // 4105: headers fetched, the queued task is finished
            publishProgress(4105);
            return 0;
        } catch (MailException exc) {
            Log.d("UICommand", "getMails error: " + exc.getErrorCode());
            publishProgress(4105);
            return exc.getErrorCode();
        }
    }
    
    protected void onFetched(Integer result) {
        // A cancelled task reports nothing. The task's own callback takes precedence over the
        // shared one, and the shared one receives the result code as its argument.
        if (!isCancelled()) {
            if (callback != null) {
                Log.i("UICommand", "notify the new mails");
                callback.onResult(result.intValue(), results);
            } else if (MailCommands.callback != null) {
                // 4099: headers fetched
                MailCommands.callback.onResult(4099, result);
            }
        }
    }
    
    @Override
    protected void onProgressUpdate(Object... values) {
        if (!isCancelled()) {
            int stage = ((Integer) values[0]).intValue();
            if (stage == 4105) {
                finish();
            } else if (callback != null) {
                callback.onUpdate(values);
            } else if (MailCommands.callback != null) {
                MailCommands.callback.onUpdate(values);
            }
        }
    }
}

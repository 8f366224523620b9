/*
 * Fetches one page of mails for an account and folder. fetchMails loads internal mail first when
 * the store has any, then stored messages, then server headers until fetchedCount reaches
 * pageSize, and finally fetches content for pending messages whose retry count is 0.
 * FetchHeaderCallback shares fetchedCount, headerFetchMode and lastProgress with this task and
 * posts progress codes through postProgress. onProgressUpdate saves each 4098 mail, calls finish()
 * on 4105 and forwards other codes to a listener. The final code, with pageSize and fetchedCount,
 * goes to the ResultListener from onPostExecute, or as 0 from onCancelled.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.net2.NetSchedulerFacade;
import com.netease.mobimail.net2.QueuedTask;
import com.netease.mobimail.net2.TaskQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FetchMailsTask extends QueuedTask {
    final Account account;
    final String folder;
    final int pageSize;
    final boolean preferLocal;
    final ResultListener callback;
    /**
     * Mails counted toward pageSize; FetchHeaderCallback adds each batch size to it while the
     * loads run.
     */
    int fetchedCount = 0;
    /**
     * -1 until a load starts, 2 while loading internal mail, then 0 or 1 for a server header load.
     * FetchHeaderCallback skips its per-batch 4105 while this is 2.
     */
    int headerFetchMode = -1;
    final DataManager store = DataManager.getInstance();
    /**
     * Last status FetchHeaderCallback saw; it is posted once more as 4107 when fetchMails ends.
     */
    MailCursorIterator lastProgress = null;

    FetchMailsTask(TaskQueue queue, Account account, String folder, int page, boolean preferLocal, ResultListener callback) {
        super(queue);
        this.account = account;
        this.folder = folder;
        this.pageSize = page;
        this.preferLocal = preferLocal;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.fetchMails((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    // Lets the callback classes report progress through this task.
    void postProgress(Object... values) {
        this.publishProgress(values);
    }

    protected Integer fetchMails(Void... params) {
        try {
            FetchHeaderCallback listener = new FetchHeaderCallback(this);
            // Without an account there is nothing to fetch, so 4105 is posted and the result is 0.
            if(this.account == null) {
                this.publishProgress(new Object[]{Integer.valueOf(4105)});
                return Integer.valueOf(0);
            } else {
                if(this.store.hasInternalMail(this.account, this.folder)) {
                    Log.i("UICommand", "ready to fetch internal mails");
                    // Set before loadPage so that batches from this load do not post 4105.
                    this.headerFetchMode = 2;
                    NetSchedulerFacade.loadPage(this.account, this.folder, 2, this.pageSize, true, listener);
                }

                List localList = this.store.getCachedMessages(this.account, this.folder);
                int localCount = localList != null?localList.size():0;
                boolean doRemote = true;
                // preferLocal with at least one cached message skips both the store load and the
                // server load for this page.
                if(this.preferLocal && localCount > 0) {
                    doRemote = false;
                }

                // The flaged folder never takes this path; its mails come only from the pending
                // fetch below. The path is also skipped when the internal mail load already filled
                // the page.
                if(this.fetchedCount < this.pageSize && !"flaged".equals(this.folder) && doRemote) {
                    List loadedList = this.store.loadMessages(this.account, this.folder, this.pageSize - this.fetchedCount);
                    int loadedCount = loadedList.size();
                    // Only mails beyond the cached ones count. Example: pageSize 20, no earlier
                    // mails, 5 cached and 12 loaded gives fetchedCount 7. So 4102 is posted and
                    // the server is asked for 13 headers in mode 1.
                    this.fetchedCount += loadedCount - localCount;
                    if(this.fetchedCount >= this.pageSize) {
                        this.publishProgress(new Object[]{Integer.valueOf(4105)});
                    }

                    if(loadedCount - localCount > 0) {
                        this.publishProgress(new Object[]{Integer.valueOf(4102)});
                    }

                    if(this.fetchedCount < this.pageSize) {
                        Log.i("UICommand", "fetch mails header from server");
                        // Mode 0 when nothing was loaded from the store, else 1.
                        this.headerFetchMode = loadedList.size() == 0 ? 0 : 1;
                        NetSchedulerFacade.loadPage(this.account, this.folder, this.headerFetchMode, this.pageSize - this.fetchedCount, true, listener);
                        // Posted after loadPage returns, so it comes after any 4105 that the
                        // batches posted.
                        this.publishProgress(new Object[]{Integer.valueOf(4105)});
                        Log.i("UICommand", "fetch mails header from server done");
                    }
                } else {
                    this.publishProgress(new Object[]{Integer.valueOf(4105)});
                }

                Log.i("UICommand", "fetch no content mail");
                List pendingList = MailCommands.listMessages(this.account, this.folder);
                if(pendingList != null) {
                    // Pending messages of the flaged folder are grouped by their getSubject()
                    // value, and each group is fetched with that value as the folder argument.
                    if("flaged".equals(this.folder)) {
                        Map byFolder = new HashMap();
                        Iterator it = pendingList.iterator();

                        while(it.hasNext()) {
                            MessageData data = (MessageData)it.next();
                            // Messages with a nonzero retry count are left out of this fetch.
                            if(data.getRetryCount() == 0) {
                                MessageWrapper wrapper = new MessageWrapper(data);
                                List group = (List)byFolder.get(wrapper.getSubject());
                                if(group == null) {
                                    group = new ArrayList();
                                    byFolder.put(wrapper.getSubject(), group);
                                }

                                group.add(wrapper);
                            }
                        }

                        it = byFolder.keySet().iterator();

                        while(it.hasNext()) {
                            String key = (String)it.next();
                            NetSchedulerFacade.fetchMessages(this.account, (List)byFolder.get(key), key, listener);
                        }
                    } else {
                        List wrappers = new ArrayList();
                        Iterator it = pendingList.iterator();

                        while(it.hasNext()) {
                            MessageData data = (MessageData)it.next();
                            if(data.getRetryCount() == 0) {
                                wrappers.add(new MessageWrapper(data));
                            }
                        }

                        NetSchedulerFacade.fetchMessages(this.account, wrappers, this.folder, listener);
                    }
                }
            }
        } catch (MailException error) {
            // 4105 is posted on failure too, before the error code is returned.
            this.publishProgress(new Object[]{Integer.valueOf(4105)});
            return Integer.valueOf(error.getErrorCode());
        } finally {
            // finally runs on success, on failure and on the no-account return alike.
            if(this.lastProgress != null) {
                this.publishProgress(new Object[]{Integer.valueOf(4107), this.lastProgress});
            }

        }

        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        if(this.callback != null) {
            this.callback.onResult(new TaskProgress(result.intValue(), this.account, this.folder, this.pageSize, this.fetchedCount));
        }

    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // Progress that arrives after cancellation is dropped.
        if(!this.isCancelled()) {
            int code = ((Integer)progress[0]).intValue();
            if(code == 4098) {
                MessageWrapper mail = (MessageWrapper)progress[1];
                MailCommands.saveFetchedMessage(this.account, mail, this.callback);
            } else if(code == 4105) {
                // 4105 can arrive several times in one run: after batches and from fetchMails
                // itself.
                this.finish();
            } else if(this.callback != null) {
                TaskProgress progressInfo = new TaskProgress(code, this.account, this.folder);
                // Codes 4106 and 4107 carry a MailCursorIterator as the second element; 4097 and
                // 4102 carry nothing.
                if(progress.length > 1) {
                    progressInfo.setData(progress[1]);
                }

                this.callback.onProgressInfo(progressInfo);
            } else if(MailCommands.callback != null) {
                // Without a ResultListener, the raw progress array goes to MailCommands.callback.
                MailCommands.callback.onUpdate(progress);
            }
        }

    }

    @Override
    public void onCancelled() {
        Log.i("UICommand", "task was canceled");
        super.onCancelled();
        if(this.callback != null) {
            // A cancelled fetch reports code 0 with the counts reached so far.
            this.callback.onResult(new TaskProgress(0, this.account, this.folder, this.pageSize, this.fetchedCount));
        }

    }
}

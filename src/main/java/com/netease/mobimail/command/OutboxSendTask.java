/*
 * Sends every mail waiting in the local outbox folder of each account and reports progress and
 * final counts to an optional listener. A first pass sums the cached outbox sizes into total. A
 * second pass walks each account's outbox list and sends each mail that passes the
 * SyncStateTracker check, has a stored state and loads as a message. The counters are changed in
 * the background step and read by the progress and completion handlers.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;

import java.util.List;

final class OutboxSendTask extends BaseTask<Void, Integer, Integer> {
    
    final ProgressListener listener;

    /**
     * Example: with 3 cached mails where one is rejected by updateA, one is sent and one fails,
     * the counters end at total 2, attempted 2, succeeded 1 and failed 1.
     */
    int total = 0;
    int attempted = 0;
    int succeeded = 0;
    int failed = 0;
    
    OutboxSendTask(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return sendOutbox(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onSendDone(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onSendProgress(values);
    }

    // Lets the callback classes report progress through this task.
    void postProgress(Integer... values) {
        this.publishProgress(values);
    }

    protected Integer sendOutbox(Void... params) {
        OutboxProgressListener progressListener = new OutboxProgressListener(this);
        DataManager manager = DataManager.getInstance();
        List accounts = manager.getAccounts();
        for (Account account : (List<Account>) accounts) {
            List list = manager.getCachedMessages(account,
                    "163ANDROID-LOCAL-OUT-BOX");
            if (list != null) {
                total += list.size();
            }
        }
        
        for (Account account : (List<Account>) accounts) {
            List list = manager.copyCachedMessages(account,
                    "163ANDROID-LOCAL-OUT-BOX");
            if (list != null) {
                for (MessageData mail : (List<MessageData>) list) {
                    SyncStateTracker outTracker = SyncStateTracker
                            .getInstance(account);
                    // Only mails accepted by updateA are sent; the others are removed from
                    // total.
                    if (outTracker.updateA(mail.getId())) {
                            Object state = manager.getMessageState(account,
                                    "163ANDROID-LOCAL-OUT-BOX", mail.getId());
                            // A mail with no stored state, or with no loadable message, is skipped
                            // and taken out of total, just like a rejected one.
                            if (state != null) {
                                MessageWrapper wrapper = manager
                                        .getMessage(account, mail.getId());
                                if (wrapper != null) {
                                    attempted++;
                                    // sendMessage gets the outbox progress listener, so upload
                                    // percentages for this mail come back as 4110 progress before
                                    // the result code is returned.
                                    int errorType = MailCommands.sendMessage(
                                            account, wrapper, false,
                                            progressListener).intValue();
                                    if (errorType == 0) {
                                        succeeded ++;
                                        // 4109: one mail sent
                                        publishProgress(4109);
                                    } else {
                                        failed ++;
                                    }
                                } else {
                                    total--;
                                }
                            } else {
                                total--;
                            }
                    } else {
                        // ignored
                        total--;
                    }
                }
                SyncStateTracker outTracker = SyncStateTracker
                        .getInstance(account);
                // The tracker is reset only for accounts whose outbox list was not null.
                outTracker.reset();
            }
        }
        // The return value is unused: onSendDone reports succeeded and failed through the
        // listener's onProgress instead.
        return null;
    }

    protected void onSendDone(Integer result) {
        if (listener != null) {
            listener.onProgress(succeeded, failed);
        }
    }
    
    protected void onSendProgress(Integer... values) {
        if (listener != null) {
            int stage = values[0].intValue();
            // Stage 4109 calls onStart after each sent mail; stage 4110 reports total, attempted
            // and the upload percent taken from values[1].
            if (4109 == stage) {
                listener.onStart();
            } else if (4110 == stage) {
                int value = values[1];
                listener.onProgressFull(total, attempted, value);
            }
        }
    }
}

/*
 * Writes a mail to the account's stored data through DataManager.updateMessage, then tells the
 * callback through a TaskProgress. That progress carries code 4098, the account, the subject and
 * the mail id.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageWrapper;

final class SaveMailTask2 extends BaseTask {
    final Account account;
    final MessageWrapper mail;
    final ResultListener callback;

    SaveMailTask2(Account account, MessageWrapper mail, ResultListener callback) {
        this.account = account;
        this.mail = mail;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters go on to saveMail, which does not read them.
        return this.saveMail((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    protected Integer saveMail(Void... params) {
        try {
            DataManager store = DataManager.getInstance();
            // A thrown exception only gets logged. The result is 0 either way, so the callback is
            // told in both cases.
            store.updateMessage(this.account, this.mail);
        } catch (Exception error) {
            Log.w("UICommand", error.getMessage());
            return Integer.valueOf(0);
        }

        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        // Without a callback the result is dropped.
        if(this.callback != null) {
            TaskProgress progress = new TaskProgress(4098, this.account, this.mail.getSubject());
            progress.setData(this.mail.getId());
            this.callback.onProgressInfo(progress);
            return;
        }

    }
}

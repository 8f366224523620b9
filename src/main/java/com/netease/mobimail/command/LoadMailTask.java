/*
 * Loads one message by id for the current account in the background and hands it to the callback
 * on the UI thread. The result code is always 0.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;

final class LoadMailTask extends BaseTask {
    final Long id;
    final TaskCallback callback;
    /**
     * Written in the background step and read in onPostExecute, which AsyncTask runs after that
     * step.
     */
    MessageWrapper mail = null;

    LoadMailTask(Long id, TaskCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadMail((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    protected Integer loadMail(Void... params) {
        // The account is read when the task runs, not when it is built.
        Account account = DataManager.getInstance().getCurrentAccount();

        this.mail = DataManager.getInstance().getMessage(account, this.id);

        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        if(this.callback != null) {
            this.callback.onResult(result.intValue(), this.mail);
        }

    }
}

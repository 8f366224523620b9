/*
 * Removes an account from the given DataManager in the background. It then notifies every
 * OperationListener with the off flag before calling the optional callback.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;

import java.util.List;

final class SaveMailTask extends BaseTask<Void, Void, Integer> {
    
    final DataManager manager;
    final Account account;
    final TaskCallback callback;
    
    SaveMailTask(DataManager manager, Account account, TaskCallback callback) {
        this.manager = manager;
        this.account = account;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return saveMail(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        onSaved(resultCode);
    }
    
    protected Integer saveMail(Void... params) {
        // No MailException is caught here, so the result code is always 0.
        manager.removeAccount(this.account);
        return 0;
    }
    
    protected void onSaved(Integer result) {
        // Listeners are notified whatever the result is, and before the callback.
        for (OperationListener l : (List<OperationListener>) MailCommands.listeners) {
            l.onOperation(account, false);
        }
        if (callback != null) {
            callback.onResult(result.intValue(), null);
        }
    }
}

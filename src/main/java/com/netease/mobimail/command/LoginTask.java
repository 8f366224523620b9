/*
 * Signs an account in by preparing it, syncing it through NetSchedulerFacade and storing it in
 * DataManager, then tells the caller and every registered OperationListener. The account is stored
 * with addAccount when online is set and with saveAccount otherwise.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

import java.util.List;

final class LoginTask extends BaseTask<Void, Void, Integer> {
    
    final Account account;
    final boolean online;
    final TaskCallback callback;
    
    LoginTask(Account account, boolean online, TaskCallback callback) {
        this.account = account;
        this.online = online;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return doLogin(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        notifyResult(resultCode);
    }
    
    protected Integer doLogin(Void... params) {
        try {
            // The steps run in order and the first MailException stops the rest, so an account is
            // stored only after its sync succeeds.
            MailCommands.prepareAccount(account);
            NetSchedulerFacade.syncAccount(account);
            if (online) {
                DataManager.getInstance().addAccount(account);
            } else {
                DataManager.getInstance().saveAccount(account);
            }
            return 0;
        } catch (MailException exc) {
            Log.d("UICommand", "login error: " + exc.getErrorCode());
            return exc.getErrorCode();
        }
    }
    
    protected void notifyResult(Integer result) {
        // The callback hears every outcome first; listeners are told only on success, with true as
        // the flag.
        if (callback != null) {
            callback.onResult(result.intValue(), null);
        }
        if (result.intValue() == 0) {
            for (OperationListener l : (List<OperationListener>) MailCommands.listeners) {
                l.onOperation(account, true);
            }
        }
    }
}

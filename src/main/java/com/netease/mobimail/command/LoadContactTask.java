/*
 * Fetches one contact through MailCommands.getContact in the background, passing the full-load
 * flag, and hands the contact or null to an optional ValueListener.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;

final class LoadContactTask extends BaseTask<Void, Void, Object> {
    
    final Account account;
    final Long contactId;
    final boolean fullLoad;
    final ValueListener callback;
    
    LoadContactTask(Account account, Long contactId, boolean fullLoad, ValueListener callback) {
        this.account = account;
        this.contactId = contactId;
        this.fullLoad = fullLoad;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadContact(params);
    }
    
    protected Object loadContact(Void... params) {
        // A MailException is logged with its error code and becomes null, so the listener must
        // treat null as a failed load.
        try {
            return MailCommands.getContact(account, contactId, fullLoad);
        } catch (MailException e) {
            Log.w("UICommand", "get contact by id failed, errorType: "
                    + e.getErrorCode());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Without a listener the loaded contact is simply dropped.
        if (callback != null) {
            callback.onValue(result);
        }
    }
}

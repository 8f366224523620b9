/*
 * Saves a contact for an account in the background through DataManager, then asks
 * NetSchedulerFacade to sync contacts. The callback gets 0 on success or the MailException error
 * code, with a null payload, on the UI thread.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

final class ResetFolderTask extends BaseTask {
    final Account account;
    final ContactCard contact;
    final TaskCallback callback;

    ResetFolderTask(Account account, ContactCard contact, TaskCallback callback) {
        this.account = account;
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.updateContact((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    protected Integer updateContact(Void... params) {
        DataManager store = DataManager.getInstance();

        try {
            // The sync is skipped when the save throws, and that error code is returned.
            store.saveContact(this.account, this.contact, false);
            NetSchedulerFacade.syncContacts(this.account);
        } catch (MailException error) {
            return Integer.valueOf(error.getErrorCode());
        }

        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        // A null callback leaves the result unreported.
        if(this.callback != null) {
            this.callback.onResult(result.intValue(), null);
        }

    }
}

/*
 * Background task that passes a batch of message ids and the permanent flag to
 * DataManager.setReplied, then starts a message sync for the account if that call succeeds.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;

final class DeleteMailsTask extends BaseTask<Void, Void, Integer> {
    
    final Account account;
    final String folder;
    final Long[] ids;
    /**
     * permanent is passed unchanged to setReplied for the whole id batch.
     */
    final boolean permanent;
    
    DeleteMailsTask(Account account, String folder, Long[] ids, boolean permanent) {
        this.account = account;
        this.folder = folder;
        this.ids = ids;
        this.permanent = permanent;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return deleteMails(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        onDeleted(resultCode);
    }
    
    /**
     * Success is 0; a MailException becomes its error code, which onDeleted treats as a failure.
     */
    protected Integer deleteMails(Void... params) {
        try {
            DataManager.getInstance().setReplied(this.account, this.folder, this.ids, this.permanent);
        } catch (MailException exc) {
            return exc.getErrorCode();
        }
        return 0;
    }
    
    protected void onDeleted(Integer result) {
        // Only a zero result triggers syncMessages, with no callback; a failure is dropped here
        // without notifying anyone.
        if (result.intValue() == 0) {
            MailCommands.syncMessages(account, null);
        }
    }
}

/*
 * Looks up an account by name, fetches its folder list from the network, stores that list on the
 * account in DataManager and reports the outcome to a callback.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

import java.util.List;

final class LoadMailboxTask extends BaseTask<Void, Void, Integer> {
    
    final String accountName;
    final TaskCallback callback;
    
    LoadMailboxTask(String accountName, TaskCallback callback) {
        this.accountName = accountName;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadMailbox(params);
    }
    
    @Override
    protected void onPostExecute(Integer resultCode) {
        onLoaded(resultCode);
    }
    
    protected Integer loadMailbox(Void... params) {
        try {
            Account account = DataManager.getInstance()
                    .getAccountByName(this.accountName);
            List mailboxes = NetSchedulerFacade.loadMailList(account);
            // A failure in the lookup or in the network load skips setAccountFolders and returns
            // the error code.
            DataManager.getInstance().setAccountFolders(account, mailboxes);
        } catch (MailException exc) {
            return exc.getErrorCode();
        }
        return 0;
    }

    protected void onLoaded(Integer result) {
        // A task callback gets the raw code. Without one, the shared MailCommands.callback gets
        // 4096 with the code as its argument.
        if (callback != null) {
            callback.onResult(result.intValue(), null);
        } else if (MailCommands.callback != null) {
            // 4096: mailbox list loaded
            MailCommands.callback.onResult(4096, result);
        }
    }
}

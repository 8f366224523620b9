/*
 * Background task that applies DataManager.setForwarded with the given flag to a batch of message
 * ids in one folder, and turns any MailException into its error code.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;

final class ArchiveMailsTask extends BaseTask<Void, Void, Integer> {
    
    final Account account;
    final String folder;
    final Long[] ids;
    final boolean flag;
    
    ArchiveMailsTask(Account account, String folder, Long[] ids, boolean flag) {
        this.account = account;
        this.folder = folder;
        this.ids = ids;
        this.flag = flag;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return archiveMails(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        onArchived(resultCode);
    }
    
    /**
     * Returns 0 when setForwarded completes; a MailException is caught and its error code is
     * returned, so a failure reaches onPostExecute as a nonzero result and not as an exception.
     */
    protected Integer archiveMails(Void... params) {
        try {
            DataManager.getInstance().setForwarded(this.account, this.folder, this.ids, this.flag);
        } catch (MailException exc) {
            return exc.getErrorCode();
        }
        return 0;
    }
    
    protected void onArchived(Integer result) {
        if (result.intValue() == 0) {
        }
    }
}

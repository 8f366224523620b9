/*
 * Empties one folder of an account in the background. When online it clears the folder on the
 * server and then the local message cache; when offline it only marks every cached message
 * deleted. The code is then reported to an optional callback.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;
import com.netease.mobimail.util.NetworkMonitor;

final class SyncFolderTask extends BaseTask<Void, Void, Integer> {
    
    final Account account;
    final String folder;
    final DataManager manager;
    final TaskCallback callback;
    
    SyncFolderTask(Account account, String folder, DataManager manager, TaskCallback callback) {
        this.account = account;
        this.folder = folder;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return emptyFolder(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        notifyResult(resultCode);
    }
    
    protected Integer emptyFolder(Void... params) {
        try {
            if (NetworkMonitor.getInstance().isConnected()) {
                // The server clear runs first, so if it throws, the local cache is left as it was
                // and the error code is returned.
                NetSchedulerFacade.clearFolder(account, folder);
                manager.clearMessageCache(account, folder);
            } else {
                // Connectivity is checked once, up front, and the offline path makes no network
                // call.
                manager.markAllDeleted(account, folder);
            }
            return 0;
        } catch (MailException exc) {
            return exc.getErrorCode();
        }
    }
    
    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result.intValue(), null);
        }
    }
}

/*
 * Background task that sets or clears the read state on a list of mails through
 * DataManager.setRead, then starts a message sync for the account on success.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.exception.MailException;

import java.util.ArrayList;
import java.util.List;

final class FlagMailsTask extends BaseTask<Void, Void, Integer> {
    
    final String folder;
    final ArrayList mails;
    final Account account;
    final boolean flagged;
    
    FlagMailsTask(String folder, ArrayList mails, Account account, boolean flagged) {
        this.folder = folder;
        this.mails = mails;
        this.account = account;
        this.flagged = flagged;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return updateFlags(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onFlagged(result);
    }
    
    protected Integer updateFlags(Void... params) {
        try {
            // Outside "flaged", the whole batch goes to setRead in one call on this folder. In
            // "flaged", each mail is sent alone, with its subject given as the folder argument.
            if (!folder.equals("flaged")) {
                Long[] msgids = new Long[mails.size()];
                List list = new ArrayList();
                for (MessageData mail : (ArrayList<MessageData>)mails) {
                    list.add(mail.getId());
                }
                // toArray writes into msgids because the sizes match, so no second array is
                // created.
                list.toArray(msgids);
                DataManager.getInstance().setRead(account, folder, msgids, flagged);
            } else {
                Long[] msgids = new Long[1];
                for (MessageData mail : (ArrayList<MessageData>)mails) {
                    msgids[0] = mail.getId();
                    DataManager.getInstance().setRead(account, mail.getSubject(), msgids, flagged);
                }
            }
        } catch (MailException exc) {
            // A MailException stops any remaining per-mail calls; its code is returned and
            // onFlagged then skips the sync.
            return exc.getErrorCode();
        }
        return 0;
    }
    
    protected void onFlagged(Integer result) {
        if (result.intValue() == 0) {
            MailCommands.syncMessages(account, null);
        }
    }
}

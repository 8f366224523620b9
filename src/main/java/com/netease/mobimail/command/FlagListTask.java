/*
 * Background task that sets or clears the marked state on a list of mails through
 * DataManager.setMarked, and starts a message sync for the account on success.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.exception.MailException;

import java.util.ArrayList;
import java.util.List;

final class FlagListTask extends BaseTask<Void, Void, Integer> {
    
    final String folder;
    final List mails;
    final Account account;
    final boolean flagged;
    
    FlagListTask(String folder, List mails, Account account, boolean flagged) {
        this.folder = folder;
        this.mails = mails;
        this.account = account;
        this.flagged = flagged;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return updateFlagList(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onFlagListed(result);
    }
    
    protected Integer updateFlagList(Void... params) {
        try {
            // For any folder but "flaged", all ids go to setMarked in one call on that folder. For
            // "flaged", each mail gets its own call, with its subject passed in the folder
            // position.
            if (!folder.equals("flaged")) {
                Long[] msgids = new Long[mails.size()];
                List list = new ArrayList();
                for (MessageData mail : (List<MessageData>)mails) {
                    list.add(mail.getId());
                }
                // msgids already has the list's exact size, so toArray fills it in place; an empty
                // list yields an empty array.
                list.toArray(msgids);
                DataManager.getInstance().setMarked(account, folder, msgids, flagged);
            } else {
                // The one-element array is reused, so each call sees only the current mail's id.
                Long[] msgids = new Long[1];
                for (MessageData mail : (List<MessageData>)mails) {
                    msgids[0] = mail.getId();
                    DataManager.getInstance().setMarked(account, mail.getSubject(), msgids, flagged);
                }
            }
        } catch (MailException exc) {
            return exc.getErrorCode();
        }
        return 0;
    }
    
    protected void onFlagListed(Integer result) {
        if (result.intValue() == 0) {
            MailCommands.syncMessages(account, null);
        }
    }
}

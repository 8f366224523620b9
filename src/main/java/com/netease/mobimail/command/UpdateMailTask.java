/*
 * Writes a composed message to local storage in the background, first localizing the parts listed
 * by its labels, and reports the result code to an optional callback.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;

final class UpdateMailTask extends BaseTask<Void, Void, Integer> {
    
    final Account account;
    final MessageWrapper mail;
    final TaskCallback callback;
    
    UpdateMailTask(Account account, MessageWrapper mail, TaskCallback callback) {
        super();
        this.account = account;
        this.mail = mail;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return updateMail(params);
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        notifyResult(resultCode);
    }
    
    protected Integer updateMail(Void... params) {
        try {
            // localizeParts runs before the message is written, so a failure there stops the write
            // and returns its code.
            DataManager.getInstance().localizeParts(account, this.mail.getLabels());
            // A negative id goes to saveMessage and a zero or positive id goes to updateMessage;
            // for example, id -1 saves and id 42 updates.
            if (mail.getId() < 0)
                DataManager.getInstance().saveMessage(account, mail);
            else
                DataManager.getInstance().updateMessage(this.account, this.mail);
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

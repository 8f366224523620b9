/*
 * Downloads, in a single call, every inline part of a mail that is not yet displayable, then sets
 * the mail's draft flag and calls deleteMessage for it. The outcome reaches the callback only when
 * the task finished without being cancelled. A cancelled run ends in onFinished, which does
 * nothing, so the callback hears nothing.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DownloadPendingPartsTask extends BaseTask {
    final MessageWrapper mail;
    final Account account;
    final TaskCallback callback;

    DownloadPendingPartsTask(MessageWrapper mail, Account account, TaskCallback callback) {
        this.mail = mail;
        this.account = account;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.downloadParts((Void[])params);
    }

    @Override
    protected void onCancelled(Object result) {
        this.onFinished((Integer)result);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    protected Integer downloadParts(Void... params) {
        List labels = this.mail.getLabels();
        ArrayList toDownload = new ArrayList();
        Iterator it = labels.iterator();

        while(it.hasNext()) {
            MessagePart label = (MessagePart)it.next();
            // Only parts that are both inline and not displayable are collected. A mail whose
            // parts are all displayable, or none inline, gives an empty list.
            if(label.isInline() && !label.isDisplayable()) {
                toDownload.add(label);
            }
        }

        try {
            // With an empty list no network call is made, the mail is left untouched and the
            // result is 0.
            if(toDownload.size() > 0) {
                NetSchedulerFacade.downloadAttachments(this.account, this.mail, toDownload);
                this.mail.setDraft(true);
                DataManager.getInstance().deleteMessage(this.account, this.mail);
            }
        } catch (MailException error) {
            return Integer.valueOf(error.getErrorCode());
        }

        return Integer.valueOf(0);
    }

    protected void onFinished(Integer result) {
    }

    protected void deliverResult(Integer result) {
        if(!this.isCancelled()) {
            if(this.callback != null) {
                this.callback.onResult(result.intValue(), null);
            }

        }
    }
}

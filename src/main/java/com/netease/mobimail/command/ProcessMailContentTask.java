/*
 * Builds the HTML shown for a mail. It takes the display text and restores attachment links in it.
 * When MailCommands.isAllowed holds for the mail, it also sets the draft flag, updates the stored
 * flag, downloads inline parts that are not displayable and points their cid: references at local
 * files. Last, it inserts MailCommands.lastQuery plus a viewport meta tag sized to viewWidth into
 * the head. The callback always gets code 4100 with the content, which is null when there was no
 * display text.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.net2.NetSchedulerFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

final class ProcessMailContentTask extends BaseTask {
    final MessageWrapper mail;
    final Account account;
    final int viewWidth;
    final TaskCallback callback;
    String content = null;

    ProcessMailContentTask(MessageWrapper mail, Account account, int viewWidth, TaskCallback callback) {
        this.mail = mail;
        this.account = account;
        this.viewWidth = viewWidth;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.processContent((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Integer)result);
    }

    protected Integer processContent(Void... params) {
        // Checked before the content is built; it decides whether the flag update and the inline
        // downloads happen.
        boolean loaded = MailCommands.isAllowed(this.mail, this.account);
        this.content = MailCommands.getDisplayText(this.account, this.mail);

        try {
            if(this.content != null) {
                this.content = MailCommands.restoreAttachmentLinks(this.account, this.mail, this.content);
            }
        } catch (Exception error) {
            // A failed link restore is only logged, and the content from getDisplayText is kept.
            Log.v("UICommand", error.getMessage());
        }

        if(loaded) {
            this.mail.setDraft(true);
            DataManager store = DataManager.getInstance();
            store.updateMessageFlag(this.account, this.mail);
            List labels = this.mail.getLabels();
            ArrayList inlineLabels = new ArrayList();
            ArrayList toDownload = new ArrayList();
            Iterator it = labels.iterator();

            while(it.hasNext()) {
                MessagePart part = (MessagePart)it.next();
                // Parts typed androidmail/html or androidmail/text are left out, so only other
                // inline parts are downloaded or relinked.
                if(part.isInline() && !part.getContentType().equalsIgnoreCase("androidmail/html") && !part.getContentType().equalsIgnoreCase("androidmail/text")) {
                    inlineLabels.add(part);
                    if(!part.isDisplayable()) {
                        toDownload.add(part);
                    }
                }
            }

            try {
                if(toDownload.size() > 0) {
                    // A download failure is ignored and the cid: rewriting still runs for every
                    // collected part.
                    NetSchedulerFacade.downloadAttachments(this.account, this.mail, toDownload);
                    DataManager.getInstance().deleteMessage(this.account, this.mail);
                }
            } catch (MailException ignored) {
            }

            if(this.content != null) {
                // Point cid: references of inline parts at their local files.
                Iterator inlineIt = inlineLabels.iterator();

                while(inlineIt.hasNext()) {
                    MessagePart part = (MessagePart)inlineIt.next();
                    this.content = this.content.replaceAll("cid(?-i):\\Q" + part.getContentId() + "\\E", Matcher.quoteReplacement("file://" + part.getLocalFileName()));
                }
            }
        }

        if(this.content != null) {
            String viewport = MailCommands.lastQuery + String.format("<meta id=\'viewport\' name=\'viewport\' content=\'width=%d,minimum-scale=0.5\'/>", new Object[]{Integer.valueOf(this.viewWidth)});
            // Only the exact casings </head> and </HEAD> are found; other casings take the
            // wrapping branch. Example: in <html><head></head> the index is 12, so the tags go
            // just before </head>.
            int headEnd = this.content.indexOf("</head>");
            if(headEnd == -1) {
                headEnd = this.content.indexOf("</HEAD>");
            }

            if(headEnd != -1) {
                this.content = this.content.substring(0, headEnd) + viewport + this.content.substring(headEnd);
            } else {
                this.content = "<head>" + viewport + "</head>" + this.content;
            }
        }

        Log.v("UICommand", "process mail content done");
        return Integer.valueOf(0);
    }

    protected void deliverResult(Integer result) {
        if(this.callback != null) {
            this.callback.onResult(4100, this.content);
        }

    }
}

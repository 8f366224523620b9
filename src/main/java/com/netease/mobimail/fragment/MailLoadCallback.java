/*
 * Receives a loaded mail for MailReadFragment and renders it into the fragment's WebView. It only
 * acts on result code 0 with a MessageWrapper while the activity is active. It stores the mail on
 * the fragment, which is read later by MailWebViewClient and the attachment and move handlers.
 * Network images are unblocked only when the mail is allowed for the current account.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.MessageWrapper;

class MailLoadCallback implements TaskCallback {
    MailLoadCallback(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdate(Object value) {
    }

    @Override
    public void onResult(int code, Object result) {
        if (!this.fragment.mailActivity.isFinishing() && !this.fragment.mailActivity.paused) {
            if (code == 0 && result instanceof MessageWrapper) {
                // Stored before rendering, because MailWebViewClient.onPageFinished reads
                // fragment.mail to show the attachments.
                this.fragment.mail = (MessageWrapper)result;
                if (MailCommands.isAllowed(this.fragment.mail, MailCommands.getCurrentAccount())) {
                    // When the mail is not allowed, the WebView's existing image blocking setting
                    // is left unchanged.
                    this.fragment.webView.getSettings().setBlockNetworkImage(false);
                }

                MailCommands.renderMessage(this.fragment.mailActivity, this.fragment.mail, this.fragment.webView, this.fragment.mailListener);
            }

        }
    }

    @Override
    public void onComplete() {
    }

    final MailReadFragment fragment;
}

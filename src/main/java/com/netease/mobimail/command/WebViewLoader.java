/*
 * Turns a task result into a WebView load. Code 4100 carries the HTML string, and any other code
 * loads the mail's getAccountId() value instead. The same string is then passed to the wrapped
 * callback, always as code 4100.
 */
package com.netease.mobimail.command;

import android.webkit.WebView;

import com.netease.mobimail.model.MessageWrapper;

final class WebViewLoader implements TaskCallback {
    final MessageWrapper mail;
    final WebView webView;
    final TaskCallback callback;

    WebViewLoader(MessageWrapper mail, WebView webView, TaskCallback callback) {
        this.mail = mail;
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public void onUpdate(Object msg) {
    }

    @Override
    public void onResult(int code, Object result) {
        String data;
        if(code == 4100) {
            data = (String)result;
        } else {
            data = this.mail.getAccountId();
        }

        if(this.webView != null) {
            try {
                // Load errors are swallowed so that the wrapped callback is still told.
                this.webView.loadDataWithBaseURL((String)null, data, "text/html", "utf-8", (String)null);
            } catch (Exception ignored) {
            }
        }

        if(this.callback != null) {
            this.callback.onResult(4100, data);
            return;
        }
    }

    @Override
    public void onComplete() {
    }
}

/*
 * WebView client for the mail body. It sends tapped links to an external activity, and once the
 * page finishes it resets the viewport, ends the loading state and shows the mail's attachments.
 * Pages with SSL errors are refused.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MailWebViewClient extends WebViewClient {
    MailWebViewClient(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.toLowerCase().startsWith("mailto:")) {
        }

        // Returns true only when an external activity started; if none handles the URL, false lets
        // the WebView load it itself.
        boolean handled = false;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addCategory("android.intent.category.BROWSABLE");
        // Passes this app's package name as the browser application id extra on the VIEW intent.
        intent.putExtra("com.android.browser.application_id", this.fragment.getActivity().getPackageName());
        intent.setFlags(524288);

        try {
            this.fragment.startActivity(intent);
            handled = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return handled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // resetViewPort is called by name, so the rendered mail HTML must define that JavaScript
        // function.
        view.loadUrl("javascript:resetViewPort()");
        this.fragment.setLoading(false);
        // Attachments are shown only after the body has loaded, using the mail stored by
        // MailLoadCallback.
        this.fragment.showAttachments(this.fragment.mail);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // do not load content over a connection whose certificate failed validation
        handler.cancel();
    }

    final MailReadFragment fragment;
}

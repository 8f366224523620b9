/*
 * Runnable that resets MailReadFragment's WebView when it runs, so the reset can be posted for
 * later.
 */
package com.netease.mobimail.fragment;

class ReloadRunnable implements Runnable {
    ReloadRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.resetWebView();
    }

    final MailReadFragment fragment;
}

/*
 * Runnable that starts MailReadFragment's download animation when it runs, so the start can be
 * posted for later.
 */
package com.netease.mobimail.fragment;

class StartTaskRunnable implements Runnable {
    StartTaskRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.downloadAnimation.start();
    }

    final MailReadFragment fragment;
}

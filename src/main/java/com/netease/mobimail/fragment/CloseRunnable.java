/*
 * Runnable that closes the open mail in MailReadFragment when it is posted and run.
 */
package com.netease.mobimail.fragment;

class CloseRunnable implements Runnable {
    CloseRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.closeMail();
    }

    final MailReadFragment fragment;
}

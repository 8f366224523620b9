/*
 * Runnable that asks MailReadFragment to adjust its attachment position when it runs, so the
 * adjustment can be posted for later.
 */
package com.netease.mobimail.fragment;

class DeferredUpdateRunnable implements Runnable {
    DeferredUpdateRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.adjustAttachmentPosition();
    }

    final MailReadFragment fragment;
}

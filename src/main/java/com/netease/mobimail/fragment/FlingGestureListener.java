/*
 * Detects a rightward swipe on the mail reading screen and closes the mail. Flings are handled
 * only while MailReadFragment.interceptingTouch is true. The minimum horizontal travel is a
 * quarter of the screen width, computed once at construction.
 */
package com.netease.mobimail.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    public FlingGestureListener(MailReadFragment fragment) {
        this.fragment = fragment;
        // For a 1080-pixel-wide display this is 270, so a swipe must travel more than 270 pixels
        // to the right.
        this.edgeThreshold = fragment.getDisplayMetrics2().widthPixels / 4;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // Returning false when not intercepting leaves the fling to other handlers.
        return this.fragment.interceptingTouch ? this.doFling(start, end, velocityX, velocityY) : false;
    }

    // a fast, mostly horizontal swipe to the right closes the mail
    private boolean doFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        float deltaY = end.getY() - start.getY();
        float deltaX = end.getX() - start.getX();
        // Example: velocityX 800, deltaX 400 and deltaY 150 closes the mail, because 150 is below
        // 400 / 2; deltaY 250 would not. A leftward swipe has negative deltaX and never passes.
        if ((double)velocityX > 300.0D && (float)this.edgeThreshold < deltaX && Math.abs(deltaY) < deltaX / 2.0F) {
            this.fragment.closeMail();
        }

        // Every fling seen while intercepting is consumed, whether or not it closed the mail.
        return true;
    }

    final MailReadFragment fragment;
    int edgeThreshold;
}

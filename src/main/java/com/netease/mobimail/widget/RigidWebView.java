/*
 * A WebView that holds back size changes arriving within 200 ms of the last one applied.
 * onSizeChanged always records the newest size. It then either passes the size to WebView at once
 * or asks the RetryScheduler to run later on the main thread. relayout applies the recorded size
 * and causes the next resize inside the window to be dropped. The first touch listener set is also
 * called for every event before normal dispatch.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.netease.mobimail.util.Clock;
import com.netease.mobimail.util.RetryScheduler;

public class RigidWebView extends WebView {

    private final Clock clock = Clock.INSTANCE;

    /**
     * Shared by all instances and created lazily on the main looper; the field initializers call
     * getMainThreadHandler during construction.
     */
    private static Handler mainThreadHandler = null;

    private final RetryScheduler delayedTask = new RetryScheduler(
            this.getClass().getName(),
            new RigidWebViewRunnable(this),
            getMainThreadHandler(),
            200, 300);

    /**
     * Starting at -1 puts the first size change outside the 200 ms window, so it applies
     * immediately.
     */
    private long lastLayoutTime = -1L;

    private int lastWidth, lastHeight;
    private boolean ignoreNextResize;

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RigidWebView(Context context) {
        super(context);
    }

    public static Handler getMainThreadHandler() {
        if (mainThreadHandler == null)
            mainThreadHandler = new Handler(Looper.getMainLooper());

        return mainThreadHandler;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        lastWidth = w;
        lastHeight = h;

        // size changes arriving shortly after the last applied one are deferred
        boolean withinLayout = clock.currentMillis() - lastLayoutTime < 200;

        // The first size change after relayout clears the flag, whether or not that change is
        // dropped.
        if (ignoreNextResize) {
            ignoreNextResize = false;
            if (withinLayout)
                return;
        }

        if (withinLayout)
            this.delayedTask.scheduleRetry();
        else
            applySizeChanged(oldw, oldh);
    }

    private void applySizeChanged(int oldw, int oldh) {
        // Always passes the latest recorded size, so a deferred apply uses the newest dimensions
        // rather than those of the call that scheduled it.
        super.onSizeChanged(lastWidth, lastHeight, oldw, oldh);
        lastLayoutTime = clock.currentMillis();
    }

    final void relayout() {
        this.ignoreNextResize = true;
        // The current width and height are passed as the old size.
        this.applySizeChanged(this.getWidth(), this.getHeight());
    }

    private View.OnTouchListener userTouchListener;

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Only the first non-null listener is kept here; later ones still go to WebView.
        if (userTouchListener == null)
            userTouchListener = onTouchListener;

        super.setOnTouchListener(onTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called for every event before WebView handles it, and its return value does not stop
        // dispatch.
        if (userTouchListener != null)
            userTouchListener.onTouch(this, ev);

        return super.dispatchTouchEvent(ev);
    }
}

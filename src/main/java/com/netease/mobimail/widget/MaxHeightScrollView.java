/*
 * A ScrollView whose height is capped at a maxHeight read from XML attributes, and which can
 * scroll to its bottom after every layout.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.netease.mobimail.MailStyleables;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Stays 0 when the view is built without attributes, which leaves the height spec unchanged.
     */
    private int maxHeight;
    private boolean fillToBottom;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                MailStyleables.MaxHeightScrollView);

        // index 0: max height, index 1: scroll to bottom after layout
        maxHeight = (int) a.getDimension(0, Integer.MAX_VALUE);
        fillToBottom = a.getBoolean(1, false);
        // A TypedArray must be recycled after reading.
        a.recycle();
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        int widthMeasureSpec = wMeasureSpec;
        // The AT_MOST spec replaces the parent's height spec entirely. With maxHeight 300px, 500px
        // of content measures to 300 and scrolls, and the parent's own limit is not consulted.
        int heightMeasureSpec =
                maxHeight > 0 ?
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                : hMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout pass, not only when the size changed, so growing content keeps
        // the view at its bottom.
        if (fillToBottom) {
            fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}

package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose gesture detector sees every touch event, also those its children (the mail's
 * web view) go on to consume, so a fling over the content is still recognised.
 */
public class NonLockingScrollView extends ScrollView
{
    private GestureDetector interceptGestureDetector;
    
    public NonLockingScrollView(Context context)
    {
        super(context);
    }
    
    public NonLockingScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public NonLockingScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public void setInterceptGestureDetector(GestureDetector detector)
    {
        interceptGestureDetector = detector;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (interceptGestureDetector != null)
            interceptGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}

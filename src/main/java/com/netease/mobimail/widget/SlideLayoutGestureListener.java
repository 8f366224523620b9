/*
 * Reads taps and horizontal flings on a SlideLayoutEx to return it to state 0 from state 1 or 2.
 * onDown records the touch time that the fling check in state 1 reads.
 */
package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SlideLayoutGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final SlideLayoutEx layout;
    
    SlideLayoutGestureListener(SlideLayoutEx layout)
    {
        this.layout = layout;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // In state 1, a tap to the right of the left panel's width moves to state 0 and consumes
        // the tap.
        if (layout.state == 1
        && e.getX() > layout.leftPanelWidth)
        {
            layout.moveToState(0);
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        float dY = e2.getY() - e1.getY(), dX = e2.getX() - e1.getX();
        
        // Flings that start to the right of the left panel are ignored.
        if (e1.getX() > layout.leftPanelWidth)
            return false;

        long now = System.currentTimeMillis();
        
        // A mostly horizontal leftward fling, with speed below -100 or distance below -150, leaves
        // state 1 only within 200 ms of touch-down; for example, dX -200 with dY 30 qualifies.
        if ((velocityX < -100 || dX < -150) && Math.abs(dY) < Math.abs(dX)
         && now - layout.eventTime < 200 && layout.state == 1)
        {
            layout.moveToState(0);
        }
        else if ((velocityX > 100 || dX > 150) && Math.abs(dY) < Math.abs(dX)
        && layout.state == 2)
        {
            layout.moveToState(0);
        }
        return false;
    }
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        layout.eventTime = System.currentTimeMillis();
        return false;
    }
}

/*
 * Passes gestures on the mail list to the row under them. It finds the MailListItemCtrl at the
 * event, shifts the event into that row's coordinates, calls the row's own gesture listener and
 * puts the coordinates back. onDown resets the list's scroll flag, which onLongPress checks.
 */
package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MailListGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final MailListView listView;
    
    public MailListGestureListener(MailListView listView)
    {
        this.listView = listView;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        boolean ret = false;
        
        View view = listView.findItemAt(e);
        
        // The class must match exactly, so subclasses and other row types get nothing.
        if (view != null && view.getClass() == MailListItemCtrl.class)
        {
            float X = e.getX(), Y = e.getY();
            
            e.setLocation(e.getX() - view.getLeft(), e.getY() - view.getTop());
            
            // Once the list marks the motion as exhausted, the tap is not forwarded and false is
            // returned.
            if (!listView._isMotionExhausted)
            {
                ret = ((MailListItemCtrl)view).getListener().onSingleTapUp(e);
            }
            
            // The original location is put back so the event leaves this method unchanged.
            e.setLocation(X, Y);
        }
        
        return ret;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        // A long press after scrolling is ignored.
        if (listView._hasScrolled)
            return;

        View view = listView.findItemAt(e);
        
        if (view != null && view.getClass() == MailListItemCtrl.class)
        {
            float X = e.getX(), Y = e.getY();
            
            e.setLocation(e.getX() - view.getLeft(), e.getY() - view.getTop());
            ((MailListItemCtrl)view).getListener().onLongPress(e);
            e.setLocation(X, Y);
        }
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        return false;
    }
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        listView._hasScrolled = false;
        return false;
    }
    
}

/*
 * Turns touch events into pan and pinch-zoom changes on a ZoomState model, which setModel must
 * provide before touches arrive. One pointer moves the offsets by the finger's motion as a
 * fraction of the view size. Two pointers scale by the change in finger spacing and shift the
 * offsets so the zoom pivots on the fingers' midpoint. Pointer down and up events update the
 * stored spacing, midpoint and drag point, and every event is reported as consumed.
 */
package com.netease.mobimail.widget;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener
{
    private ZoomState model;
    private float oldDistance;
    private final PointF lastPoint = new PointF();
    private final PointF midPoint = new PointF();

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        final int action = event.getAction();
        final int pointerCount = event.getPointerCount();

        if (pointerCount == 1)
        { // 1 pointer down, process drag
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    lastPoint.set(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are fractions of the view size; for example, a 50 px move in a 500 px
                    // wide view adds 0.1 to offsetX.
                    float deltaX = (event.getX() - lastPoint.x) / v.getWidth();
                    float deltaY = (event.getY() - lastPoint.y) / v.getHeight();
                    model.setOffsetX(model.getOffsetX() + deltaX);
                    model.setOffsetY(model.getOffsetY() + deltaY);
                    model.notifyObservers();
                    lastPoint.set(event.getX(), event.getY());
                    break;
            }
        }

        if (pointerCount == 2)
        { // 2 pointer, process drag zoom
            switch (action)
            {
                case MotionEvent.ACTION_MOVE:
                    // calculate new scale
                    float distance = spacing(event);
                    if (distance < 10f)
                    {
                        break; // too small to matter
                    }
                    // The relative change in spacing sets the factor: spacing that grows from 100
                    // to 150 gives 5^0.5, about 2.24, and shrinking to 50 gives 5^-0.5, about
                    // 0.45.
                    float scale = (float)Math.pow(5, (distance - oldDistance) / oldDistance);
                    // clamp to min,max scale, then get offset to pivot the zoom
                    float oldScale = model.getScale();
                    // setScale returns the clamped scale, so offsetShift is the factor actually
                    // applied; a rejected scale gives 1 and leaves both offsets unchanged.
                    float offsetShift = model.setScale(scale * oldScale) / oldScale;
                    model.setOffsetX(offsetShift * model.getOffsetX() + (1 - offsetShift)
                                                * midPoint.x / v.getWidth());
                    model.setOffsetY(offsetShift * model.getOffsetY() + (1 - offsetShift)
                                                * midPoint.y / v.getHeight());
                    model.notifyObservers();
                    oldDistance = distance;
                    computeMidPoint(midPoint, event);
                    break;
                
                case MotionEvent.ACTION_POINTER_DOWN: // second finger down
                // The action carries the pointer index shifted left by 8, so this is the down
                // event of pointer index 1.
                case (1 << 8) | MotionEvent.ACTION_POINTER_DOWN:
                    computeMidPoint(midPoint, event);
                    oldDistance = spacing(event);
                    break;
                case (1 << 8) | MotionEvent.ACTION_POINTER_UP:  // second finger up
                    // The remaining finger becomes the drag anchor, so a one-finger drag carries
                    // on without a jump.
                    lastPoint.set(event.getX(0), event.getY(0));
                    break;
                case MotionEvent.ACTION_POINTER_UP:  // first finger up
                    lastPoint.set(event.getX(1), event.getY(1));
                    break;
            }
        }

        return true;
    }

    private float spacing(MotionEvent event)
    {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    private void computeMidPoint(PointF point, MotionEvent event)
    {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    public void setModel(ZoomState model)
    {
        this.model = model;
    }
}

/*
 * Observable zoom model that holds a scale inside the open range 0.05 to 20, plus x and y offsets
 * that start at 0.5. Setters mark a change only when the value differs, and observers hear of it
 * only when a caller runs notifyObservers.
 */
package com.netease.mobimail.widget;

import java.util.Observable;

public class ZoomState extends Observable
{
    private float scale = 1 ;
    private float offsetX = 0.5f;
    private float offsetY = 0.5f;
    private float maxScale = 20;
    private float minScale = 0.05f;

    public float getScale()
    {
        return scale;
    }

    public float setScale(float scale)
    {
        // Equal or out-of-range values are ignored and the current scale is returned; for example,
        // setScale(25) at scale 2 returns 2.
        if (this.scale != scale && scale > minScale && scale < maxScale)
        {
            this.scale = scale;
            setChanged();
        }
        return this.scale;
    }

    public float getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(float offsetX)
    {
        if (this.offsetX != offsetX)
        {
            this.offsetX = offsetX;
            setChanged();
        }

    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetY(float offsetY)
    {
        if (this.offsetY != offsetY)
        {
            this.offsetY = offsetY;
            setChanged();
        }
    }

    public float clampScale(float oldScale)
    {
        return Math.min(scale, scale*oldScale);
    }

}

package com.netease.mobimail.widget;

import android.content.Context;
import android.view.GestureDetector;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds one GestureDetector per activity, built for the gesture listener last set there. The
 * detector's listener leads back to the activity, so the activity releases its entry when destroyed.
 */
public class GestureHelper
{
    private static Map instances = new WeakHashMap();
    
    private final Context context;
    private GestureDetector gestureDetector;
    
    private GestureHelper(Context context)
    {
        this.context = context;
    }
    
    static synchronized GestureHelper getInstance(Context context)
    {
        GestureHelper helper = (GestureHelper) instances.get(context);
        if (helper == null)
        {
            helper = new GestureHelper(context);
            instances.put(context, helper);
        }
        return helper;
    }
    
    public static synchronized void release(Context context)
    {
        instances.remove(context);
    }
    
    void setGestureListener(GestureDetector.OnGestureListener listener)
    {
        gestureDetector = new GestureDetector(context, listener);
    }
    
    GestureDetector getGestureDetector()
    {
        return gestureDetector;
    }
}

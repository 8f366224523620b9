package com.netease.mobimail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the large image view. A multi-touch gesture can hand the pager a pointer it no longer
 * tracks; such an event is dropped instead of crashing.
 */
public class ZoomImagePager extends ViewPager {

	public ZoomImagePager(Context context) {
		super(context);
	}

	public ZoomImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

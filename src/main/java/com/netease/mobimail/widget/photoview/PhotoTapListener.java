package com.netease.mobimail.widget.photoview;

import android.view.View;

/**
 * Told of a single tap on a shown photo, with the tap position relative to the view.
 */
public interface PhotoTapListener {
	void onPhotoTap(View view, float x, float y);
}

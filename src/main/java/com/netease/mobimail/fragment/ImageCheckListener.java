package com.netease.mobimail.fragment;

import com.netease.mobimail.data.ImageItem;

/**
 * Told when an image of an album is picked or unpicked.
 */
public interface ImageCheckListener {
	void onImageToggled(ImageItem item, int position);
}

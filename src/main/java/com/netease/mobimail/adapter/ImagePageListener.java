package com.netease.mobimail.adapter;

import com.netease.mobimail.data.ImageItem;

/**
 * Told when the image pager has moved to another image.
 */
public interface ImagePageListener {
	void onImageSelected(ImageItem imageItem, int position);
}

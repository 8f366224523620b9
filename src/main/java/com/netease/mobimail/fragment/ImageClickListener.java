package com.netease.mobimail.fragment;

import com.netease.mobimail.data.ImageItem;

/**
 * Told when an image of an album is tapped, to show it large.
 */
public interface ImageClickListener {
	void onImageClicked(ImageItem item, int position, String bucketId);
}

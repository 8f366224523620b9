package com.netease.mobimail.data;

/**
 * One image of the device gallery, with its file path and album (bucket) and whether it is picked.
 */
public class ImageItem {
	private final String path;
	private final String bucketId;
	private boolean selected;

	public ImageItem(String path, String bucketId) {
		this.path = path;
		this.bucketId = bucketId;
	}

	public String getPath() {
		return path;
	}

	public String getBucketId() {
		return bucketId;
	}

	public boolean isSelected() {
		return selected;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}
}

package com.netease.mobimail.data;

/**
 * An album (media bucket) of the device gallery: its id, name, and newest image as cover.
 */
public class Album {
	private final String bucketId;
	private final String name;
	private final String coverPath;
	int count;

	Album(String bucketId, String name, String coverPath) {
		this.bucketId = bucketId;
		this.name = name;
		this.coverPath = coverPath;
	}

	public String getBucketId() {
		return bucketId;
	}

	public String getName() {
		return name;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public int getCount() {
		return count;
	}
}

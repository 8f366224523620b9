package com.netease.mobimail.data;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images by album, read from the media store, and the images picked from them. Shared
 * by the gallery picker and the gallery viewer; the picker calls init and release.
 */
public class GalleryDataManager {
	private static GalleryDataManager instance;

	private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	private final Map<String, List<ImageItem>> images = new LinkedHashMap<String, List<ImageItem>>();
	private final List<ImageItem> selectedItems = new ArrayList<ImageItem>();
	private int thumbnailSize;

	public static synchronized GalleryDataManager getInstance() {
		if (instance == null) {
			instance = new GalleryDataManager();
		}
		return instance;
	}

	/**
	 * Reads all images, newest first, grouped by album.
	 */
	public GalleryDataManager init(ContentResolver resolver, Resources resources) {
		release();
		thumbnailSize = resources.getDisplayMetrics().widthPixels / 3;
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					String bucketId = cursor.getString(1);
					if (path == null || bucketId == null) {
						continue;
					}
					Album album = albums.get(bucketId);
					if (album == null) {
						album = new Album(bucketId, cursor.getString(2), path);
						albums.put(bucketId, album);
						images.put(bucketId, new ArrayList<ImageItem>());
					}
					album.count++;
					images.get(bucketId).add(new ImageItem(path, bucketId));
				}
			} finally {
				cursor.close();
			}
		}
		return this;
	}

	public List<Album> getAlbums() {
		return new ArrayList<Album>(albums.values());
	}

	/**
	 * The images of one album; an empty list for an unknown album.
	 */
	public List<ImageItem> getImages(String bucketId) {
		List<ImageItem> list = images.get(bucketId);
		return list == null ? new ArrayList<ImageItem>() : list;
	}

	/**
	 * Picks or unpicks the image; returns whether it is now picked.
	 */
	public boolean toggle(ImageItem item) {
		item.setSelected(!item.isSelected());
		if (item.isSelected()) {
			selectedItems.add(item);
		} else {
			selectedItems.remove(item);
		}
		return item.isSelected();
	}

	public List<ImageItem> getSelectedItems() {
		return new ArrayList<ImageItem>(selectedItems);
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	/**
	 * Side length in px of a thumbnail in the three-column grids.
	 */
	public int getThumbnailSize() {
		return thumbnailSize;
	}

	public void release() {
		albums.clear();
		images.clear();
		selectedItems.clear();
	}
}

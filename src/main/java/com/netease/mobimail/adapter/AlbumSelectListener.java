package com.netease.mobimail.adapter;

import com.netease.mobimail.data.Album;

/**
 * Told when an album is picked in the album grid.
 */
public interface AlbumSelectListener {
	void onAlbumSelected(Album album, int albumIndex);
}

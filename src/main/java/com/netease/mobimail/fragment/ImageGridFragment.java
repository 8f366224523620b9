/*
 * Reads the albums that GalleryDataManager loaded, so its init must have run first; otherwise the
 * grid is empty and thumbnails get size 0. The albums show three to a row, each as a cover
 * thumbnail with its name and image count. The list read here is also what onItemClick indexes, so
 * taps map to the same albums that are shown.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.adapter.AlbumSelectListener;
import com.netease.mobimail.data.Album;
import com.netease.mobimail.data.GalleryDataManager;
import com.netease.mobimail.util.ImageUtils;

import java.util.List;

/**
 * The gallery's albums in a grid, each with its cover and name; a tap tells the host activity
 * (an AlbumSelectListener).
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<Album> albums;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final GalleryDataManager dataManager = GalleryDataManager.getInstance();
		// getAlbums returns a new list. Albums loaded later do not show until the view is built
		// again.
		albums = dataManager.getAlbums();
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		// Resource 0 is never inflated, because getView builds each cell itself.
		grid.setAdapter(new ArrayAdapter<Album>(getActivity(), 0, albums) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is built on every call, and convertView is ignored.
				Album album = getItem(position);
				LinearLayout cell = new LinearLayout(getContext());
				cell.setOrientation(LinearLayout.VERTICAL);
				ImageView cover = new ImageView(getContext());
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The thumbnail size is a third of the screen width, matching the three columns.
				cover.setImageBitmap(ImageUtils.decodeSampledBitmap(album.getCoverPath(), dataManager.getThumbnailSize()));
				cell.addView(cover, new LinearLayout.LayoutParams(dataManager.getThumbnailSize(), dataManager.getThumbnailSize()));
				TextView name = new TextView(getContext());
				// E.g. an album "Camera" holding 12 images reads "Camera (12)".
				name.setText(album.getName() + " (" + album.getCount() + ")");
				cell.addView(name);
				return cell;
			}
		});
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A host that is not an AlbumSelectListener gets nothing on tap.
		if (getActivity() instanceof AlbumSelectListener) {
			((AlbumSelectListener) getActivity()).onAlbumSelected(albums.get(position), position);
		}
	}
}

/*
 * Shows the images of the album whose bucket id came through newInstance, three to a row, each
 * with a checkbox in its top-right corner. Picks change the ImageItem through GalleryDataManager,
 * so every screen that reads those items sees the same state. The host is told of each pick and
 * each tap on an image, and the grid redraws on resume to show picks made elsewhere.
 */
package com.netease.mobimail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.netease.mobimail.data.GalleryDataManager;
import com.netease.mobimail.data.ImageItem;
import com.netease.mobimail.util.ImageUtils;

import java.util.List;

/**
 * The images of one album in a grid. The check box of an image picks it (ImageCheckListener), a tap
 * on the image shows it large (ImageClickListener); the host activity is both listeners.
 */
public class ImageListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String ARG_BUCKET_ID = "bucket_id";
	private String bucketId;
	private List<ImageItem> images;

	public static ImageListFragment newInstance(String bucketId) {
		ImageListFragment fragment = new ImageListFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so a fragment recreated by the system still knows its album.
		args.putString(ARG_BUCKET_ID, bucketId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bucketId = getArguments().getString(ARG_BUCKET_ID);
		final GalleryDataManager dataManager = GalleryDataManager.getInstance();
		// The list GalleryDataManager holds for this album, or an empty one for an unknown bucket
		// id.
		images = dataManager.getImages(bucketId);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setBackgroundColor(Color.BLACK);
		grid.setAdapter(new ArrayAdapter<ImageItem>(getActivity(), 0, images) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ImageItem item = getItem(position);
				FrameLayout cell = new FrameLayout(getContext());
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(ImageUtils.decodeSampledBitmap(item.getPath(), dataManager.getThumbnailSize()));
				cell.addView(image, new FrameLayout.LayoutParams(dataManager.getThumbnailSize(), dataManager.getThumbnailSize()));
				CheckBox check = new CheckBox(getContext());
				// Read from the item each time a cell is drawn, which is why the redraw in
				// onResume brings picks up to date.
				check.setChecked(item.isSelected());
				// A focusable checkbox would take the row's focus, and the grid would stop passing
				// cell taps to onItemClick.
				check.setFocusable(false);
				check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is toggled before the host is told, so the host sees the new
						// isSelected value and the updated selected count.
						dataManager.toggle(item);
						if (getActivity() instanceof ImageCheckListener) {
							((ImageCheckListener) getActivity()).onImageToggled(item, position);
						}
					}
				});
				cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.RIGHT | android.view.Gravity.TOP));
				return cell;
			}
		});
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks toggled in the large view show when coming back.
		View view = getView();
		if (view instanceof GridView) {
			((ArrayAdapter) ((GridView) view).getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter shows.
		if (getActivity() instanceof ImageClickListener) {
			((ImageClickListener) getActivity()).onImageClicked(images.get(position), position, bucketId);
		}
	}
}

/*
 * A pager adapter that creates one ImageView per page and removes it again when the page is
 * dropped. It tracks the current page so later page changes can be reported and toggleCurrentItem
 * works on the visible image. It records where each touch begins so a later click can report that
 * point as a fraction of the view's size.
 */
package com.netease.mobimail.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.mobimail.data.GalleryDataManager;
import com.netease.mobimail.data.ImageItem;
import com.netease.mobimail.util.ImageUtils;
import com.netease.mobimail.widget.photoview.PhotoTapListener;

import java.util.List;

/**
 * One page per image, scaled to the screen. The activity, when it is an ImagePageListener, is told of
 * each new current page, and, when a PhotoTapListener, of taps on the image.
 */
public class ImagePagerAdapter extends PagerAdapter implements View.OnTouchListener, View.OnClickListener {
	private final Activity activity;
	private final List<ImageItem> images;
	/**
	 * -1 until the pager first reports a current page.
	 */
	private int currentPosition = -1;
	private float tapX;
	private float tapY;

	public ImagePagerAdapter(Activity activity, List<ImageItem> images) {
		this.activity = activity;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Decoded against the longer screen side, e.g. 1920 for a 1080×1920 screen, so the image
		// fits either way round.
		int maxSize = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		view.setImageBitmap(ImageUtils.decodeSampledBitmap(images.get(position).getPath(), maxSize));
		view.setOnTouchListener(this);
		view.setOnClickListener(this);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls this over and over; only a real change of page goes through.
		if (position != currentPosition) {
			boolean first = currentPosition < 0;
			currentPosition = position;
			// The first page is shown by the activity itself.
			if (!first && activity instanceof ImagePageListener) {
				((ImagePageListener) activity).onImageSelected(images.get(position), position);
			}
		}
	}

	/**
	 * Picks or unpicks the image on the current page and returns it.
	 */
	public ImageItem toggleCurrentItem() {
		// Null until a current page has been set.
		if (currentPosition < 0 || currentPosition >= images.size()) {
			return null;
		}
		ImageItem item = images.get(currentPosition);
		GalleryDataManager.getInstance().toggle(item);
		return item;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Kept as a fraction, e.g. x = 270 on a 1080 px wide view gives 0.25. Math.max keeps
			// an unmeasured width of 0 from dividing by zero.
			tapX = event.getX() / Math.max(1, v.getWidth());
			tapY = event.getY() / Math.max(1, v.getHeight());
		}
		// Returning false lets the click still reach onClick.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (activity instanceof PhotoTapListener) {
			((PhotoTapListener) activity).onPhotoTap(v, tapX, tapY);
		}
	}
}

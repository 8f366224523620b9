/*
 * Shows the multi-select guide image over the mail list through the shared popup manager. This
 * happens only when the list is in front, the folder button is visible, no popup is active, and at
 * least three mails and three child rows exist. It takes the manager, stops list refresh, and
 * sizes two text strips from the bottoms of rows 1 and 2.
 */
package com.netease.mobimail.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.popup.PopupManager;

class MultiSelectGuideRunnable implements Runnable {
	final MailCenterListFragment listFragment;

	MultiSelectGuideRunnable(MailCenterListFragment MailCenterListFragment) {
		listFragment = MailCenterListFragment;
	}

	public void run() {
		// These two returns leave the list's enabled state unchanged; only the threshold check
		// below re-enables it when it skips.
		if (listFragment.activity.getListFragment() == null)
			return;
		if (listFragment.activity.getListFragment().folderButton == null)
			return;
		if (!listFragment.activity.isRightViewShown()
				|| !listFragment.activity.getListFragment().folderButton
						.isShown()
				|| PopupManager.getInstance().isActive()
				|| listFragment.mailList.getMailList().size() < 3
				|| listFragment.mailList.getChildCount() < 3) {
			listFragment.mailList.setEnabled(true);
			return;
		}
		PopupManager popupmanager = PopupManager.getInstance();
		// Activating the manager before showing makes any later guide runner see isActive and back
		// off.
		popupmanager.activate();
		listFragment.mailList.setRefreshable(false);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		listFragment.activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		android.view.View view = listFragment.activity.getLayoutInflater().inflate(
				R.layout.user_guide_content, null);
		TextView textview = (TextView) view
				.findViewById(R.id.user_guide_top);
		TextView textview1 = (TextView) view.findViewById(R.id.user_guide_bottom);
		ImageView imageview = (ImageView) view.findViewById(R.id.content);
		textview.setMinimumWidth(listFragment.mailList.getWidth());
		// Top strip height is the space above the list plus the list down to row 1's bottom, e.g.
		// 1920 - 1600 + 300 = 620 px. Rows 1 and 2 exist because of the child-count check.
		textview.setMinimumHeight(displaymetrics.heightPixels
				- listFragment.mailList.getHeight()
				+ listFragment.mailList.getChildAt(1).getBottom());
		textview1.setMinimumWidth(listFragment.mailList.getWidth());
		// Bottom strip covers the list from row 2's bottom down, e.g. 1600 - 450 = 1150 px.
		textview1.setMinimumHeight(listFragment.mailList.getHeight()
				- listFragment.mailList.getChildAt(2).getBottom());
		Bitmap bitmap = BitmapFactory.decodeResource(listFragment.activity
				.getResources(), R.drawable.img_userguid_multisel);
		imageview.setImageBitmap(bitmap);
		// Left padding centres the bitmap, e.g. (1080 - 600) / 2 = 240 px. Top padding equals the
		// top strip height, so the image starts at row 1's bottom.
		imageview.setPadding((displaymetrics.widthPixels - bitmap
				.getWidth()) / 2, displaymetrics.heightPixels
				- listFragment.mailList.getHeight()
				+ listFragment.mailList.getChildAt(1).getBottom(), 0, 0);
		popupmanager.show(listFragment.activity, view);
		popupmanager.setCallback(new MultiSelectGuideDismissCallback(this));
		popupmanager.showAt(listFragment.listTopBar);
	}
}

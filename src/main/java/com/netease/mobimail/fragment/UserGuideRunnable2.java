/*
 * Puts a guide image over the mail list through the shared popup manager once the list is in
 * front, the folder button is shown and no popup is active. It follows MultiSelectGuideRunnable
 * step for step, with four differences: the lower mail threshold, the image resource, getting the
 * inflater from the system service, and where the image sits vertically. UserGuideDismissCallback
 * undoes the refresh and enabled changes.
 */
package com.netease.mobimail.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.popup.PopupManager;

/**
 * Shows the list-fling user guide over the mail list. It needs the slide menu toggle visible and
 * at least two mails and three child views.
 */
class UserGuideRunnable2 implements Runnable {
	final MailCenterListFragment listFragment;

	UserGuideRunnable2(MailCenterListFragment MailCenterListFragment) {
		listFragment = MailCenterListFragment;
	}

	public void run() {
		// These returns skip re-enabling the list, unlike the threshold check below.
		if (listFragment.activity.getListFragment() == null)
			return;
		if (listFragment.activity.getListFragment().folderButton == null)
			return;
		if (!listFragment.activity.isRightViewShown()
				|| !listFragment.activity.getListFragment().folderButton
						.isShown()
				|| PopupManager.getInstance().isActive()
				|| listFragment.mailList.getMailList().size() < 2
				|| listFragment.mailList.getChildCount() < 3) {
			listFragment.mailList.setEnabled(true);
			return;
		}
		PopupManager popupmanager = PopupManager.getInstance();
		// Activating before show makes either guide runner back off on its isActive check while
		// this popup is up.
		popupmanager.activate();
		listFragment.mailList.setRefreshable(false);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		listFragment.activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		MailCenterActivity activity = listFragment.activity;
		MailCenterActivity activity1 = listFragment.activity;
		android.view.View view = ((LayoutInflater) activity
				.getSystemService("layout_inflater")).inflate(
				R.layout.user_guide_content, null);
		TextView textview = (TextView) view
				.findViewById(R.id.user_guide_top);
		TextView textview1 = (TextView) view
				.findViewById(R.id.user_guide_bottom);
		ImageView imageview = (ImageView) view.findViewById(R.id.content);
		textview.setMinimumWidth(listFragment.mailList.getWidth());
		// Top strip covers the space above the list plus the list down to row 1's bottom, e.g.
		// 1920 - 1600 + 300 = 620 px. Rows 1 and 2 exist because of the child-count check.
		textview.setMinimumHeight(displaymetrics.heightPixels
				- listFragment.mailList.getHeight()
				+ listFragment.mailList.getChildAt(1).getBottom());
		textview1.setMinimumWidth(listFragment.mailList.getWidth());
		textview1.setMinimumHeight(listFragment.mailList.getHeight()
				- listFragment.mailList.getChildAt(2).getBottom());
		Bitmap bitmap = BitmapFactory.decodeResource(listFragment.activity
				.getResources(), R.drawable.img_userguid_listfling);
		imageview.setImageBitmap(bitmap);
		// Top padding puts the image's top at the vertical middle of row 2 on screen, e.g. 1920 -
		// 1600 + 450 - 150 / 2 = 695 px. Left padding centres the bitmap horizontally.
		imageview.setPadding((displaymetrics.widthPixels - bitmap
				.getWidth()) / 2, displaymetrics.heightPixels
				- 	listFragment.mailList.getHeight()
				+ 	listFragment.mailList.getChildAt(2).getBottom()
				- listFragment.mailList.getChildAt(2).getHeight() / 2, 0, 0);
		popupmanager.show(listFragment.activity, view);
		popupmanager.setCallback(new UserGuideDismissCallback(this));
		popupmanager.showAt(listFragment.listTopBar);
	}
}

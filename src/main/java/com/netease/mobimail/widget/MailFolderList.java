/*
 * List view of mail folders that decodes its folder-type bitmaps once, at construction, and hands
 * them out by index.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ListView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.FolderListAdapter;

public class MailFolderList extends ListView{
	private Bitmap[] folderIcons = new Bitmap[9];
	private Bitmap clearIcon;
	
	public MailFolderList(Context context) {
		super(context);
		loadIcons(context);
	}

	public MailFolderList(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadIcons(context);
	}
	
	/**
	 * Decodes nine folder icons into slots 0 to 8 from the view's own resources. The clear icon is
	 * decoded separately from the same drawable as slot 1, so it is a distinct Bitmap object.
	 */
	private void loadIcons(Context context) {
		Resources resources = getResources();
		folderIcons[0] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_inbox);
		folderIcons[1] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_draft);
		folderIcons[2] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_sent);
		folderIcons[3] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_custom);
		folderIcons[4] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_flaged);
		folderIcons[5] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_spam);
		folderIcons[6] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_deleted);
		folderIcons[7] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_subscribe);
		folderIcons[8] = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_ads);
		clearIcon = BitmapFactory.decodeResource(resources, R.drawable.mail_folder_type_draft);
	}
	
	/**
	 * index must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public Bitmap getFolderIcon(int index) {
		return folderIcons[index];
	}
	
	public Bitmap getFolderClearIcon() {
		return clearIcon;
	}
	
	/**
	 * Requires the adapter to be a FolderListAdapter, or the cast throws ClassCastException; it
	 * then asks that adapter to refresh with true.
	 */
	public void updateFolderMode() {
		((FolderListAdapter)this.getAdapter()).refresh(true);
	}
}

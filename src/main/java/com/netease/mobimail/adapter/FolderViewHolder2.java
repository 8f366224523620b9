/*
 * Row holder for a folder list: it caches the name view and the folder shown in the row, plus the
 * MailFolderAdapter given at construction.
 */
package com.netease.mobimail.adapter;

import android.widget.TextView;

import com.netease.mobimail.model.Folder;

class FolderViewHolder2 {
	TextView nameView;
	Folder folder;

	final MailFolderAdapter adapter;

	FolderViewHolder2(MailFolderAdapter adapter) {
		this.adapter = adapter;
	}
}

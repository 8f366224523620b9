/*
 * Opens the tapped folder through the fragment's MailCenterActivity when a folder list row is
 * clicked, unless a popup is active.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.adapter.FolderListAdapter;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.popup.PopupManager;

class FolderAccountItemClickListener implements AdapterView.OnItemClickListener {

	final MailFolderFragment folderFragment;
	final FolderListAdapter adapter;
	
	FolderAccountItemClickListener(MailFolderFragment folderFragment,
		FolderListAdapter adapter) {
		this.folderFragment = folderFragment;
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
		long id) {
		if (!PopupManager.getInstance().isActive()) {
			// The folder is looked up from the row view through the adapter, not from the
			// position.
			Folder mbox = adapter.getBoxForView(view);
			// Rows whose folder key is the empty string are not opened.
			if (!mbox.getKey().equals(""))
				folderFragment.activity.openFolder(mbox);
		}
	}
	
}

/*
 * Handles a pick from a list of folders. It dismisses the shown dialog, leaves selection mode,
 * moves the captured items from the current mailbox to the chosen folder's key, then reloads the
 * list and updates the activity.
 */
package com.netease.mobimail.widget;

import android.view.View;

import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.util.ViewUtils;

import java.util.ArrayList;

class MailListItemClickHandler implements ItemClickCallback
{
    final MailListView listView;
    final ArrayList items;
    final MailFolderAdapter adapter;
    
    MailListItemClickHandler(MailListView listView, 
        ArrayList items, MailFolderAdapter adapter)
    {
        this.listView = listView;
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        ViewUtils.dismissDialog();
        // The items are the selection captured when this handler was built, and they are animated
        // before the checked state is cleared.
        listView.setItemAnimation(items);
        listView.setSelectMode(false);
        listView._adapter.clearChecked();
        // The clicked row must be a Folder; only its key is passed on.
        Folder selectedFolder = (Folder)adapter.getItem(position);
        String destFolder = selectedFolder.getKey();
        MailCommands.moveMessages(listView._curMailbox, 
            destFolder, items, null);
        
        listView.reloadMailList();
        listView.notifyDataChanged();
        listView._mailCenterActivity.refreshMailList();
        listView._mailCenterActivity.setListState(false, false, false);
    }
}

/*
 * Deferred batch delete: animates the given items, deletes them from the current mailbox through
 * MailCommands, then reloads the list, leaves select mode and updates the activity.
 */
package com.netease.mobimail.widget;

import com.netease.mobimail.command.MailCommands;

import java.util.ArrayList;

class MailListBatchRunnable implements Runnable
{
    final MailListView listView;
    final ArrayList items;
    
    MailListBatchRunnable(MailListView listView, ArrayList items)
    {
        this.listView = listView;
        this.items = items;
    }
    
    @Override
    public void run()
    {
        listView.setItemAnimation(items);
        MailCommands.deleteMessages(listView._curMailbox, 
            items);
        
        // The reload comes after the delete has been issued.
        listView.reloadMailList();
        listView._mailCenterActivity.refreshMailList();
        listView.setSelectMode(false);
        listView._adapter.clearChecked();
        listView.notifyDataChanged();
        listView._mailCenterActivity.setListState(false, false, false);
        // When no mail remains, the activity's list flag is cleared.
        if (listView._mailList.size() <= 0)
        	listView._mailCenterActivity.setListFlag(false);
    }
}

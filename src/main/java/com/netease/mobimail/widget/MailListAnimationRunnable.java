/*
 * Deferred task that leaves selection mode on the mail list and refreshes its data and the
 * activity's list state; it issues no mail command on the items.
 */
package com.netease.mobimail.widget;

import java.util.ArrayList;

class MailListAnimationRunnable implements Runnable
{
    final MailListView listView;
    final ArrayList items;
    
    MailListAnimationRunnable(MailListView listView, ArrayList items)
    {
        this.listView = listView;
        this.items = items;
    }
    
    @Override
    public void run()
    {
        listView.setItemAnimation(items);
        listView.setSelectMode(false);
        listView._adapter.clearChecked();
        listView.reloadMailList();
        listView._mailCenterActivity.refreshMailList();
        listView.notifyDataChanged();
        listView._mailCenterActivity.setListState(false, false, false);
        // An empty mail list also clears the activity's list flag.
        if (listView._mailList.size() <= 0)
        	listView._mailCenterActivity.setListFlag(false);
    }
}

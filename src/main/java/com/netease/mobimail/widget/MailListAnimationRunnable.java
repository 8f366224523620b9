package com.netease.mobimail.widget;

import java.util.ArrayList;

/**
 * Clears selection and reloads the list after a batch action.
 */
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
        // Items go to setItemAnimation before selection is cleared and the list reloaded.
        listView.setItemAnimation(items);
        listView.setSelectMode(false);
        listView.mailAdapter.clearSelection();
        listView.reloadMailList();
        listView.activity.onMailListChanged();
        listView.notifyDataChanged();
        listView.activity.setSelectionActions(false, false, false);
        // Hides the list when nothing is left.
        if (listView.mailList.size() <= 0)
        	listView.activity.setListVisible(false);
    }
}

/*
 * Deferred task that shows the list's search popup as a drop-down anchored to the search bar of
 * the activity's list fragment.
 */
package com.netease.mobimail.widget;

class MailListPopupRunnable implements Runnable
{
    final MailListView listView;
    
    MailListPopupRunnable(MailListView listView)
    {
        this.listView = listView;
    }
    
    @Override
    public void run()
    {
        listView._popupSearch.showAsDropDown(listView._mailCenterActivity.getListFragment().getSearchBar());
    }
}

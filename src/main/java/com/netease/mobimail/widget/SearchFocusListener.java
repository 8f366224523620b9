package com.netease.mobimail.widget;

import android.view.View;

/**
 * Focusing the list header's search field enters search mode: the list keeps its full mail list
 * as the base for filtering, and the mail center shows its search bar.
 */
class SearchFocusListener implements View.OnFocusChangeListener
{
    final MailListView listView;
    
    SearchFocusListener(MailListView listView)
    {
        this.listView = listView;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus && !listView.isSearchMode())
        {
            listView._searchMode = true;
            listView._originalList = listView._mailList;
            listView._mailCenterActivity.setListEnabled(true);
        }
    }
}

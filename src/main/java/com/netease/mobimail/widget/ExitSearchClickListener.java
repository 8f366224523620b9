/*
 * Click handler that takes the mail list out of search mode by calling its exitSearch method.
 */
package com.netease.mobimail.widget;

import android.view.View;

class ExitSearchClickListener implements View.OnClickListener
{
    final MailListView listView;
    
    ExitSearchClickListener(MailListView listView)
    {
        this.listView = listView;
    }

    @Override
    public void onClick(View v)
    {
        listView.exitSearch();
    }
}

/*
 * Forwards item clicks from an AdapterView to the owning dialog's cancelListener, passing only the
 * view and position; the parent and row id are dropped.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
    final CustomAlertDialog owner;
    
    ListItemClickListener(CustomAlertDialog owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long rowId)
    {
        owner.cancelListener.onItemClick(view, position);
    }
}

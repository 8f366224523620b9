/*
 * Callback that reports a clicked item view and its position in the list.
 */
package com.netease.mobimail.widget;

import android.view.View;

public interface ItemClickCallback
{
    public void onItemClick(View view, int position);
}

/*
 * Click handler bound to a MailListView. When neither its _pbLoadMore nor its _lvNoMore view is
 * visible, it sets a white background, then calls startLoad(1) and then loadMore().
 */
package com.netease.mobimail.widget;

import android.graphics.Color;
import android.view.View;

class MailListClickListener implements View.OnClickListener {
    final MailListView listView;

    MailListClickListener(MailListView mmlv) {
        this.listView = mmlv;
    }

    @Override
    public void onClick(View v) {
        if (listView._pbLoadMore.getVisibility() != View.VISIBLE && listView._lvNoMore.getVisibility() != View.VISIBLE) {
            listView.setBackgroundColor(Color.WHITE);
            listView.startLoad(1);
            listView.loadMore();
        }
    }
}

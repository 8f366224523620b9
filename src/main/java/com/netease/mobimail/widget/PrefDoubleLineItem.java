package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row with two lines: its title, then a subtitle in its last text view.
 */
public class PrefDoubleLineItem extends LinearLayout {

    public PrefDoubleLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemSubTitle(String subTitle) {
        ((TextView) getChildAt(getChildCount() - 1)).setText(subTitle);
    }
}

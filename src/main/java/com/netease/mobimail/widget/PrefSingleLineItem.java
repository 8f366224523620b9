package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A settings row with one line: its title.
 */
public class PrefSingleLineItem extends Button {

    public PrefSingleLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

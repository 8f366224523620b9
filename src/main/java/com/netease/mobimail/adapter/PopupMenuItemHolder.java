/*
 * Field holder kept in a popup menu row's tag, so a recycled row reuses its text view without
 * searching again.
 */
package com.netease.mobimail.adapter;

import android.widget.TextView;

//辅助类，用来存储弹出窗口列表项的views
class PopupMenuItemHolder {
	TextView nameView;
}

/*
 * Adapter for popup menu rows that shows each item as text. The row layout is popup_menu_item
 * unless the caller gives another, and it must contain a TextView with id popup_menu_item. Rows
 * are recycled through PopupMenuItemHolder kept in the view tag.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.mobimail.R;

import java.util.List;

/**
 * 弹出窗口的列表项适配器
 */
public class PopupMenuAdapter extends BaseAdapter {

	private final Context context;
	private int layoutId;
	private List items;

	public PopupMenuAdapter(Context context, List items) {
		this(context, R.layout.popup_menu_item, items);
	}

	public PopupMenuAdapter(Context context, int layoutId, List items) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so click callbacks can use either.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PopupMenuItemHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutId, null);
			holder = new PopupMenuItemHolder();
			holder.nameView = ((TextView) view.findViewById(R.id.popup_menu_item));

			view.setTag(holder);
		} else {
			holder = (PopupMenuItemHolder) view.getTag();
		}

		// Each item must be a CharSequence, or this cast throws.
		CharSequence item = (CharSequence) items.get(position);
		holder.nameView.setText(item);

		return view;
	}
}

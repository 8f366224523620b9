/*
 * Shows FileItem objects as two-line rows. The first line holds the icon and name; the second
 * holds size and date for files, and stays blank for folders.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

/**
 * 文件浏览器列表适配器：每行显示图标、名称，文件另显示大小和修改时间
 */
public class FileExplorerAdapter extends ArrayAdapter<FileItem> {

	public FileExplorerAdapter(Context context, List<FileItem> items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	/**
	 * 该项相对当前目录的路径
	 */
	public String getFilePath(int position) {
		return getItem(position).getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class fills text1 from the item's toString; the name set below replaces it.
		View view = super.getView(position, convertView, parent);
		FileItem item = getItem(position);
		TextView name = (TextView) view.findViewById(android.R.id.text1);
		TextView info = (TextView) view.findViewById(android.R.id.text2);
		name.setText(item.getName());
		name.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		if (item.isDirectory()) {
			// Cleared so a recycled file row shows no stale size or date.
			info.setText("");
		} else {
			// Size and date follow the device's locale and date settings.
			info.setText(Formatter.formatFileSize(getContext(), item.getSize()) + "  "
					+ DateFormat.getDateFormat(getContext()).format(new Date(item.getModifiedTime())));
		}
		return view;
	}
}

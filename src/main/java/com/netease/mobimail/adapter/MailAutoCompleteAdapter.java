/*
 * Adapter for address suggestions. It draws rows from the given layout and text view id, and hands
 * out one AddressSuggestFilter, created on first use and then reused. That filter fills items and
 * the row limit.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件地址自动补齐适配器：AddressSuggestFilter 把输入补成完整地址放进 items。
 */
public class MailAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final int resource;
    private final int textViewResourceId;
    private Filter filter;

    /**
     * Suggestions shown, replaced by AddressSuggestFilter.publishResults.
     */
    List<String> items = new ArrayList<String>();

    /**
     * The most rows the filter keeps.
     */
    int dropDownResource;

    public MailAutoCompleteAdapter(Context context, int resource, int textViewResourceId, int maxCount) {
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        // The maxCount argument is kept in this field.
        this.dropDownResource = maxCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only their text is reset.
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        TextView text = (TextView) view.findViewById(textViewResourceId);
        text.setText(getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AddressSuggestFilter(this);
        }
        return filter;
    }
}

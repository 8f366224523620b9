/*
 * Shows contacts matching the typed text in an auto-complete drop-down, with each row filling a
 * name TextView and an address TextView from a ContactEntry. Its ContactFilter runs the search and
 * writes the rows into the package-visible items field, capped by maxResults. getCount, getItem
 * and bindView then read that list.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.mobimail.data.ContactEntry;

import java.util.List;

/**
 * 邮件地址自动补齐输入框适配器
 * 
 * 
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
    /**
     * 联系人过滤器
     */
    private ContactFilter filter;
    
    /**
     * 布局资源
     */
    private int layoutId;
    /**
     * 联系人姓名对应的资源ID
     */
    private int nameViewId = 0;
    /**
     * 联系人邮件对应的资源ID
     */
    private int addressViewId = 0;
    /**
     * 布局创建器
     */
    private LayoutInflater inflater;
    /**
     * 过滤后的联系人列表
     */
    List items;
    /**
     * 最大显示行数，用来控制最多展示时的数量
     */
    int maxResults;
    
    public ContactAdapter(Context context, int layoutId, int nameViewId, int addressViewId, int maxResults) {
        init(context, layoutId, nameViewId, addressViewId, maxResults);
    }
    
    private void init(Context context, int layoutId, int nameViewId, int addressViewId, int maxResults) {
        // The inflater is obtained once here and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.nameViewId = nameViewId;
        this.addressViewId = addressViewId;
        this.maxResults = maxResults;
    }
    
    public int getCount() {
        // items stays null until the filter first publishes, so the list reports zero rows until
        // then.
        return items == null ? 0 : items.size();
    }
    
    public Object getItem(int position) {
        return items.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, layoutId);
    }
    
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        View view;
        // A recycled convertView is reused as it is; only when it is missing is the layout
        // inflated, using parent for layout parameters without attaching to it.
        if (convertView == null) {
            view = inflater.inflate(layout, parent, false);
        } else {
            view = convertView;
        }
        
        TextView nameTxt;
        TextView addressTxt;
        try {
            nameTxt = (TextView) view.findViewById(nameViewId);
            addressTxt = (TextView) view.findViewById(addressViewId);
        } catch (ClassCastException e) {
            Log.e("MailComposeContactAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("MailComposeContactAdapter requires the resource ID to be a TextView", e);
        }
        
        Object mObj = getItem(position);
        // Items that are not ContactEntry leave the texts untouched, so a recycled row keeps its
        // previous contents.
        if (mObj instanceof ContactEntry) {
            ContactEntry contact = (ContactEntry) mObj;
            nameTxt.setText(contact.getName());
            addressTxt.setText(contact.getAddress());
        }
        return view;
    }
    
    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused on every later call.
        if (filter == null) {
            filter = new ContactFilter(this);
        }
        return filter;
    }
}

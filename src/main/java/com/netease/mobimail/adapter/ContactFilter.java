/*
 * Looks up contacts for the typed text through MailCommands.searchContacts and feeds the matches
 * to ContactAdapter. performFiltering lower-cases and trims the input, runs the search and keeps
 * at most contactAdapter.maxResults entries. publishResults stores the list in the adapter's items
 * and notifies it. convertResultToString turns a chosen ContactEntry into the text written back
 * into the input.
 */
package com.netease.mobimail.adapter;

import android.widget.Filter;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.model.MailAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联系人过滤器
 * 
 * 
 */
class ContactFilter extends Filter {
    /**
     * 联系人适配器
     */
    final ContactAdapter contactAdapter;
    
    /**
     * 构造函数
     * 
     * @param contactAdapter 联系人适配器
     */
    ContactFilter(ContactAdapter contactAdapter) {
        super();
        this.contactAdapter = contactAdapter;
    }
    
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        
        // Empty or null input skips the search; the results keep null values and count 0, which
        // publishResults replaces with an empty list.
        if (constraint == null || constraint.length() == 0) {
            // 输入为空时不做过滤
        } else {
            String key = constraint.toString().toLowerCase(Locale.US).trim();
            List<ContactEntry> filteredEntries = MailCommands.searchContacts(key);
            
            // 最终显示的行要先按最大结果数做了截断
            List<ContactEntry> displayEntries = null;
            if (contactAdapter.maxResults > 0) {
                // Only the first maxResults search hits are copied, in search order.
                if (filteredEntries.size() > contactAdapter.maxResults) {
                    displayEntries = new ArrayList<ContactEntry>();
                    for (int i = 0; i < contactAdapter.maxResults; i++) {
                        displayEntries.add(filteredEntries.get(i));
                    }
                } else {
                    displayEntries = filteredEntries;
                }
            }
            
            filterResults.values = displayEntries;
            filterResults.count = displayEntries.size();
        }
        
        return filterResults;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null && results.values != null) {
            contactAdapter.items = (List<ContactEntry>) results.values;
        } else {
            contactAdapter.items = new ArrayList<ContactEntry>();
        }
        
        // With no rows the data set is invalidated rather than changed.
        if (results.count > 0) {
            contactAdapter.notifyDataSetChanged();
        } else {
            contactAdapter.notifyDataSetInvalidated();
        }
    }
    
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        String retValue = "";
        if (resultValue instanceof ContactEntry) {
            ContactEntry entry = ((ContactEntry) resultValue);
            // The MailAddress text is followed by ';', so the field holds a separator after the
            // chosen address; anything that is not a ContactEntry converts to an empty string.
            retValue = new MailAddress(entry.getName(), entry.getAddress()).toString() + ";";
        }
        return retValue;
    }
}

/*
 * Produces e-mail address completions for the typed text by joining it to the suffixes returned by
 * MailUtils.emptyDomains(), then hands them to MailAutoCompleteAdapter. The Android Filter
 * framework calls performFiltering off the UI thread and publishResults on it. The first builds
 * and truncates the list, and the second stores it in the adapter's items field and notifies the
 * adapter. Completions keep the order of the suffix array, and only the first
 * suggestAdapter.dropDownResource of them are kept.
 */
package com.netease.mobimail.adapter;

import android.widget.Filter;

import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 邮件地址自动补齐输入框的过滤
 * 
 * 
 */
class AddressSuggestFilter extends Filter {
    /**
     * 地址补齐适配器
     */
    final MailAutoCompleteAdapter suggestAdapter;
    
    /**
     * 构造函数
     * 
     * @param suggestAdapter 地址补齐适配器
     */
    AddressSuggestFilter(MailAutoCompleteAdapter suggestAdapter) {
        super();
        this.suggestAdapter = suggestAdapter;
    }
    
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        String[] mailSuffixArr = MailUtils.emptyDomains();
        
        // Null or empty input returns results with no values and count 0, which publishResults
        // turns into an empty list.
        if (constraint == null || constraint.length() == 0) {
            //constraint为空时，返回空结果；
            return filterResults;
        } else {
            List<String> filteredEntries = new ArrayList<String>();
            // Locale.US keeps lower-casing independent of the device locale, and trimming comes
            // after it, so surrounding spaces never reach the suffix matching.
            String key = constraint.toString().toLowerCase(Locale.US).trim();
            
            //首先，根据当前条目做补齐
            if (!key.contains("@")) {
                //如果没有@出现，一律认为输入还在拼昵称部分的名字：比如li a都行
                for (int i = 0, n = mailSuffixArr.length; i < n; i++) {
                    filteredEntries.add(key + mailSuffixArr[i]);
                }
            } else {
                //则考虑匹配邮件部分
                int tempAtIndex = key.indexOf("@");
                // An '@' at index 0 leaves no name part, so no completion is offered.
                if (tempAtIndex > 0) {
                    String head = key.substring(0, tempAtIndex);//不包含@
                    String tail = key.substring(tempAtIndex);//包含@
                    
                    //然后，尝试对mail部分补齐
                    for (String mailSuffix : mailSuffixArr) {
                        if (mailSuffix.startsWith(tail)) {
                            filteredEntries.add(head + mailSuffix);
                        }
                    }
                }
            }
            
            //最后取有限个数的结果给UI显示；
            List<String> displayEntries = null;
            if (suggestAdapter.dropDownResource > 0) {
                // For example, 12 completions with a limit of 5 keep the first 5 in suffix order.
                if (filteredEntries.size() > suggestAdapter.dropDownResource) {
                    displayEntries = new ArrayList<String>();
                    for (int i = 0; i < suggestAdapter.dropDownResource; i++) {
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
            suggestAdapter.items = (List<String>) results.values;
        } else {
            suggestAdapter.items = new ArrayList<String>();
        }
        
        // A count of 0 invalidates the adapter's data instead of reporting a change.
        if (results.count > 0) {
            suggestAdapter.notifyDataSetChanged();
        } else {
            suggestAdapter.notifyDataSetInvalidated();
        }
        
    }
}

/*
 * Sorts each character-class bucket of search results so that entries the keyword search marked as
 * checked come first.
 */
package com.netease.mobimail.data;

import java.util.Comparator;

/**
 * 排序，checked在前，然后按姓名、地址排列。
 */
final class EntryComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEntries((ContactEntry) lhs, (ContactEntry) rhs);
    }

    public int compareEntries(ContactEntry entry1, ContactEntry entry2) {
        // Checked state is set by ContactIndex.search, so this order follows the most recent
        // search; ties go to String.compareTo on name, then address.
        if (entry1.isChecked() && !entry2.isChecked()) {
            return -1;
        } else if (!entry1.isChecked() && entry2.isChecked()) {
            return 1;
        } else {
            if (!entry1.getName().equals(entry2.getName())) {
                return entry1.getName().compareTo(entry2.getName());
            } else {
                return entry1.getAddress().compareTo(entry2.getAddress());
            }
        }
    }
}

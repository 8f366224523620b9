/*
 * Orders contact entries so that those whose character class is Chinese come before all others,
 * breaking ties by name and then address; ContactIndex uses it to sort each initial-letter bucket.
 */
package com.netease.mobimail.data;

import com.netease.mobimail.util.CharClass;

import java.util.Comparator;

/**
 * 中文在前，然后按姓名、地址排列。
 */
final class ChineseFirstComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEntries((ContactEntry) lhs, (ContactEntry) rhs);
    }

    public int compareEntries(ContactEntry o1, ContactEntry o2) {
        CharClass type1 = o1.getType();
        CharClass type2 = o2.getType();
        // Only a one-sided Chinese class decides here; two Chinese or two non-Chinese entries fall
        // through, so an English entry and a digit entry are compared purely by name.
        if (type1.equals(CharClass.CHAR_CN) && !type2.equals(CharClass.CHAR_CN)) {
            return -1;
        } else if (!type1.equals(CharClass.CHAR_CN) && type2.equals(CharClass.CHAR_CN)) {
            return 1;
        } else {
            if (!o1.getName().equals(o2.getName())) {
                return o1.getName().compareTo(o2.getName());
            } else {
                return o1.getAddress().compareTo(o2.getAddress());
            }
        }
    }
}

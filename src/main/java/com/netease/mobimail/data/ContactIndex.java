/*
 * Keeps one static, process-wide list of contact entries built from contact cards, and answers
 * keyword search and initial-letter grouping over it. Each card expands into one entry per item of
 * its phone list, and every add or remove carries a matched flag so that removal only drops
 * entries tagged the same way. Search marks matching entries as checked, and EntryComparator then
 * puts those first within each character class. Every caller shares the same entry objects, so
 * checked flags set by one search are seen through later results and index maps.
 */
package com.netease.mobimail.data;

import android.text.TextUtils;

import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.json.model.field.PersonName;
import com.netease.mobimail.json.model.field.SingleValue;
import com.netease.mobimail.util.CharClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide index of contact entries. Methods that change it, search and indexByInitial are
 * synchronized; clear and size are not.
 */
public final class ContactIndex {

    /**
     * Shared backing list; all synchronized methods lock the class object, so they run one at a
     * time on this list.
     */
    private static List contacts = new ArrayList();

    /**
     * Builds entries without touching the shared list. The display name comes from the address
     * field's toString, else the formatted name's value, else an empty string; each entry takes
     * card.getFullName() as its group id and card.getContactId() as its id, and a card with no
     * phones yields no entries.
     */
    private static List buildEntries(ContactCard card, boolean matched) {
        List entries = new ArrayList();
        List phones = card.getPhones();
        String fullname = null;
        PersonName name = card.getAddressField();
        if (name != null) {
            fullname = name.toString();
        } else {
            SingleValue fn = card.getFormattedName();
            if (fn != null) {
                fullname = fn.getValue();
            } else {
                fullname = "";
            }
        }

        for (Iterator iter = phones.iterator(); iter.hasNext(); ) {
            SingleValue addr = (SingleValue) iter.next();
            ContactEntry entry = new ContactEntry(fullname, addr.getValue(), card.getFullName(),
                    card.getContactId());
            entry.setMatched(matched);
            entries.add(entry);
        }
        return entries;
    }

    /**
     * 添加分组内所有地址。
     */
    public static synchronized void addGroups(List groups, boolean matched) {
        for (Iterator iter = groups.iterator(); iter.hasNext(); ) {
            ContactCard card = (ContactCard) iter.next();
            addGroup(card, matched);
        }
    }

    public static synchronized void addGroup(ContactCard card, boolean matched) {
        // Cards for which isSelected() is true add nothing, so refreshGroup on such a card only
        // removes its old entries.
        if (!card.isSelected()) {
            List entries = buildEntries(card, matched);
            contacts.addAll(entries);
        }
    }

    /**
     * Ids are compared with group ids, not contact ids, and hits are gathered in a separate list
     * so the shared list is not changed while it is being iterated; an entry hit twice is harmless
     * to removeAll.
     */
    public static synchronized void removeGroupsByIds(List ids, boolean matched) {
        List deleteids = new ArrayList();
        for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
            String id = (String) iter.next();
            for (Iterator itr = contacts.iterator(); itr.hasNext(); ) {
                ContactEntry entry = (ContactEntry) itr.next();
                if (id.equals(entry.getGroupId())) {
                    if (entry.isMatched() == matched) {
                        deleteids.add(entry);
                    }
                }
            }
        }
        contacts.removeAll(deleteids);
    }

    /**
     * 移除对应分组内所有地址。
     */
    public static synchronized void removeGroup(ContactCard card, boolean matched) {
        List deletes = new ArrayList();
        collectMatches(card, deletes, matched);
        contacts.removeAll(deletes);
    }

    /**
     * Removing first keeps the re-added entries from duplicating the old ones; only entries with
     * the card's contact id and the same matched flag are replaced.
     */
    public static synchronized void refreshGroup(ContactCard card, boolean matched) {
        removeGroup(card, matched);
        addGroup(card, matched);
    }

    /**
     * Looks up by address, ignoring case, and returns null when no address matches.
     */
    public static synchronized ContactEntry findByName(String address) {
        ContactEntry resultEntry = null;
        for (Iterator iter = contacts.iterator(); iter.hasNext(); ) {
            ContactEntry entry = (ContactEntry) iter.next();
            if (entry.getAddress().equalsIgnoreCase(address)) {
                // keep the entry with the smallest id
                if (resultEntry == null || entry.getId() < resultEntry.getId()) {
                    resultEntry = entry;
                }
            }
        }
        return resultEntry;
    }

    /**
     * Selects entries whose id equals the card's contact id and whose matched flag equals the
     * given one; entries with a null id are never selected.
     */
    private static void collectMatches(ContactCard card, List deletes, boolean matched) {
        for (Iterator iter = contacts.iterator(); iter.hasNext(); ) {
            ContactEntry entry = (ContactEntry) iter.next();
            Long id = entry.getId();
            if (id != null && id.equals(card.getContactId()) && entry.isMatched() == matched) {
                deletes.add(entry);
            }
        }
    }

    /**
     * 根据关键字搜索。
     */
    public static synchronized List search(String keyword) {
        List result = new ArrayList();
        for (Iterator iter = contacts.iterator(); iter.hasNext(); ) {
            ContactEntry entry = (ContactEntry) iter.next();
            // Every entry in the index is unchecked, not only the results, so checked reflects the
            // latest search alone.
            entry.setChecked(false);
            if (matches(entry, keyword)) {
                entry.setChecked(true);
                result.add(entry);
            } else {
                // Entries that fail the name and pinyin match can still be returned by address
                // prefix, but they stay unchecked and so sort after checked entries of the same
                // class.
                if (entry.getAddress().toLowerCase().startsWith(keyword)) {
                    result.add(entry);
                }
            }
        }
        orderByType(result);
        return result;
    }

    /**
     * 排序，先中文，再英文，再数字，最后其它。各自又按字母序排列。
     */
    private static void orderByType(List contacts2) {
        // Buckets by character class, sorts each bucket with EntryComparator, then clears the list
        // and refills it in the order Chinese, English, digit, other; entries of any class outside
        // those four are not put back. Example: [EN "bob" checked, CN "Zhang", EN "al"] becomes
        // [CN "Zhang", EN "bob", EN "al"], because checked entries lead their bucket.
        Map typeMap = new HashMap();
        for (Iterator iter = contacts2.iterator(); iter.hasNext(); ) {
            ContactEntry entry = (ContactEntry) iter.next();
            CharClass type = entry.getType();
            if (typeMap.containsKey(type)) {
                List list = (List) typeMap.get(type);
                list.add(entry);
            } else {
                List list = new ArrayList();
                list.add(entry);
                typeMap.put(type, list);
            }
        }

        Comparator comparator = new EntryComparator();
        for (Iterator iter = typeMap.keySet().iterator(); iter.hasNext(); ) {
            CharClass type = (CharClass) iter.next();
            List list = (List) typeMap.get(type);
            Collections.sort(list, comparator);
        }

        contacts2.clear();
        if (typeMap.containsKey(CharClass.CHAR_CN)) {
            contacts2.addAll((List) typeMap.get(CharClass.CHAR_CN));
        }
        if (typeMap.containsKey(CharClass.CHAR_EN)) {
            contacts2.addAll((List) typeMap.get(CharClass.CHAR_EN));
        }
        if (typeMap.containsKey(CharClass.CHAR_DIG)) {
            contacts2.addAll((List) typeMap.get(CharClass.CHAR_DIG));
        }
        if (typeMap.containsKey(CharClass.CHAR_OTHER)) {
            contacts2.addAll((List) typeMap.get(CharClass.CHAR_OTHER));
        }
    }

    /**
     * 搜索中的文字和通讯录中的文字匹配
     */
    private static boolean matches(ContactEntry entry, String keyword) {
        // Tries the name first, then containment in the full pinyin, then the initials; a failed
        // English name match still falls through to the pinyin checks, and false is returned only
        // when all of them miss.
        boolean resutl = false;
        String name = entry.getName();
        if (name != null) {
            // 英文在词首的时候才匹配上
            if (CharClass.CHAR_EN ==
                    entry.getType()) {
                // Only the first occurrence counts, and it must start the name or follow a space:
                // "john smith" with "smi" is found at 5 after a space and matches, while "bob ob"
                // with "ob" is first found at 1 after "b" and fails here.
                String lename = name.toLowerCase();
                int index = lename.indexOf(keyword);
                if (index == 0) {
                    return true;
                } else if (index > 0) {
                    if (lename.charAt(index - 1) == ' ') {
                        return true;
                    }
                }
            } else {
                // Any other class matches when the keyword appears anywhere in the lower-cased
                // name.
                int indexOfChinese = name.toLowerCase().indexOf(keyword);
                if (indexOfChinese >= 0) {
                    return true;
                }
            }
        }
        String pinyin = entry.getPinyin();
        if (pinyin != null && pinyin.contains(keyword)) {
            return true;
        } else {
            String pinyinInitials = entry.getPinyinInitials();
            List positions = entry.getPositions();
            if (pinyinInitials != null) {
                // The keyword must start exactly at one of the recorded positions: with initials
                // "zsf" and a position of 1, "sf" is found at 1 and matches, while a search from
                // position 0 finds it at 1 and does not.
                for (int i = 0; i < positions.size(); i++) {
                    int ii = pinyinInitials.indexOf(keyword, ((Integer) positions.get(i)).intValue());
                    if (ii == ((Integer) positions.get(i)).intValue()) {
                        return true;
                    }
                }
            }
        }
        return resutl;
    }

    /**
     * 按首字母/#分组。
     */
    public static synchronized Map indexByInitial() {
        // Each key is the upper-cased first character, as a Character, of the pinyin when it is
        // non-empty, else of an English name, else "#". For example, pinyin "zhangsan" goes under
        // 'Z' and English "alice" under 'A'. A new map is built on each call, but its lists hold
        // the shared entries.
        Map indexedMaps = new HashMap();
        for (Iterator iter = contacts.iterator(); iter.hasNext(); ) {
            ContactEntry contact = (ContactEntry) iter.next();
            String pinyin = contact.getPinyin();
            if (!TextUtils.isEmpty(pinyin)) {
                addToIndex(indexedMaps, contact, pinyin);
            } else {
                if (contact.getType().equals(CharClass.CHAR_EN)) {
                    addToIndex(indexedMaps, contact, contact.getName());
                } else {
                    addToIndex(indexedMaps, contact, "#");
                }
            }
        }
        // 排序，中文在先
        ChineseFirstComparator comparator = new ChineseFirstComparator();
        // Each bucket is sorted on its own: Chinese entries first, then by name and address.
        for (Iterator iter = indexedMaps.keySet().iterator(); iter.hasNext(); ) {
            Object key = iter.next();
            Collections.sort((List) indexedMaps.get(key), comparator);
        }
        return indexedMaps;
    }

    private static void addToIndex(Map indexedMaps, ContactEntry contact, String charToIndex) {
        // charToIndex must be non-empty; upper-casing lets lower-case pinyin and mixed-case
        // English names share one bucket.
        Character firstChar = Character.toUpperCase(charToIndex.charAt(0));
        if (indexedMaps.containsKey(firstChar)) {
            List list = (List) indexedMaps.get(firstChar);
            list.add(contact);
        } else {
            List list = new ArrayList();
            list.add(contact);
            indexedMaps.put(firstChar, list);
        }
    }

    public static void clear() {
        contacts.clear();
    }

    public static int size() {
        return contacts.size();
    }
}

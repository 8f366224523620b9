/*
 * Holds one contact address plus search data derived from its name once, at construction: the
 * character class and, for Chinese names, the lower-case full pinyin, its initials and the start
 * positions filled in by the detector. The checked and matched flags are mutable state that the
 * index and search code set later.
 */
package com.netease.mobimail.data;

import android.text.TextUtils;

import com.netease.mobimail.util.CharClass;
import com.netease.mobimail.util.LanguageDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人
 */
public class ContactEntry {
    // 姓名(可以为空)
    private String name = "";
    // 地址(不能为空)
    private String address = "";
    // 是否选择
    private boolean checked = false;
    // 拼音(姓名为中文时，可以不为空)
    private String pinyin;
    // 拼音首字母
    private String pinyinInitials;
    // 分组ID
    private String groupId;
    // 拼音首字母中各字的起始位置
    private List positions = new ArrayList();
    // contactid
    private Long id;
    // 字符类型
    private CharClass type;
    /**
     * Records which add pass (true or false) created the entry, so ContactIndex removals drop only
     * entries carrying the same flag.
     */
    private boolean matched = false;

    /**
     * 通讯录联系人
     *
     * @param name  姓名
     * @param address 邮箱地址
     * @param group 所在分组
     * @param id    id
     */
    public ContactEntry(String name, String address, String group, Long id) {
        this.name = name;
        // A null or empty name gets class CHAR_OTHER and no pinyin; the name field keeps the value
        // passed in, null included.
        if (!TextUtils.isEmpty(name)) {
            type = LanguageDetector.getInstance().getCharClass(name);

            if (type.equals(CharClass.CHAR_CN)) {
                // toPinyin fills positions as a side effect; element 0 of the result is taken as
                // the initials and element 1 as the full pinyin, and a null result or one shorter
                // than two leaves both fields null.
                String[] pinyins = LanguageDetector.getInstance().toPinyin(name, positions);
                if (pinyins != null && pinyins.length >= 2) {
                    pinyin = pinyins[1].toLowerCase();
                    pinyinInitials = pinyins[0].toLowerCase();
                }
            }
        } else {
            this.type = CharClass.CHAR_OTHER;

        }
        this.address = address;
        this.groupId = group;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Long getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPinyinInitials() {
        return pinyinInitials;
    }

    public List getPositions() {
        return positions;
    }

    public CharClass getType() {
        return type;
    }


    public boolean isMatched() {
        return this.matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }
}

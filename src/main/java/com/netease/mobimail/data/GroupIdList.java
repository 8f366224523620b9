/*
 * Keeps a list of Long ids in ascending natural order by re-sorting after each add; getIds returns
 * the live list, so ids added through it are not re-sorted.
 */
package com.netease.mobimail.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupIdList {

    private List ids;
    final DataManager group;

    public GroupIdList(DataManager group) {
        this.group = group;
        ids = new ArrayList();
    }

    public void addId(Long id) {
        ids.add(id);
        sortIds();
    }

    private void sortIds() {
        Collections.sort(ids);
    }

    public void addIds(List ids) {
        this.ids.addAll(ids);
        sortIds();
    }

    public List getIds() {
        return ids;
    }
}

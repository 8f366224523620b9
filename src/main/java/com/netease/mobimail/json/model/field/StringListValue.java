/*
 * Holds a list of strings that is written to JSON as a "contents" array and read back from it.
 */
package com.netease.mobimail.json.model.field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringListValue extends TypedValue {

    private List items;

    public StringListValue() {
        items = new ArrayList();
    }

    @Override
    public Object asValue() {
        // Returns the live list, so changes made by the caller show up in this value.
        return items;
    }

    @Override
    public void setValue(Object value) {
        // Replaces the list reference without copying it; every element must be a String for
        // writeFields to succeed.
        items = (List) value;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            String string = (String) iterator.next();
            jsonArray.put(string);
        }
        object.put("contents", jsonArray);
    }

    @Override
    protected void readFields(JSONObject object) throws JSONException {
        // get throws if "contents" is absent. A non-array value is skipped, and array items are
        // appended to the existing list instead of replacing it.
        Object contentValue = object.get("contents");
        if (contentValue instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) contentValue;
            int i = 0;
            int size = jsonArray.length();
            while (i < size) {
                items.add(jsonArray.getString(i));
                i++;
            }
        }
    }
}

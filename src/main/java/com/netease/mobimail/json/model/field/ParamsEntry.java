/*
 * Base for JSON-convertible entries that carry a list of string params and a group name. toJson
 * writes params as one encoded string plus the group, then lets the subclass add its own keys
 * through writeFields. fromJson reverses this, setting params before the group and then calling
 * readFields.
 */
package com.netease.mobimail.json.model.field;

import android.text.TextUtils;

import com.netease.mobimail.model.JsonConvertible;
import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.ValueType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ParamsEntry implements JsonConvertible {
    /**
     * Never null, because setParams ignores null, so callers always get a list.
     */
    protected List params = new ArrayList();
    private String group;

    public ParamsEntry() {
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("params", JsonUtils.toJsonString(params));
        object.put("group", group);
        writeFields(object);
        return object;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONTokener token = new JSONTokener(jsonString);
        Object obj = token.nextValue();
        // Input whose top value is not an object leaves the entry unchanged.
        if (obj instanceof JSONObject) {
            JSONObject object = (JSONObject) obj;
            String paramString = (String) JsonUtils.getValue(object, "params", ValueType.STRING);
            // An empty or absent params string keeps the current list; a reflection failure while
            // parsing is only printed, which also keeps it.
            if (!TextUtils.isEmpty(paramString)) {
                try {
                    setParams(JsonUtils.parseList(String.class, paramString));
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            setGroup((String) JsonUtils.getValue(object, "group", ValueType.STRING));

            // Runs after setParams, so any subclass logic hooked on params has already run.
            readFields(object);
        }
    }

    protected abstract void writeFields(JSONObject object) throws JSONException;

    protected abstract void readFields(JSONObject object) throws JSONException;

    public List getParams() {
        return params;
    }

    public void setParams(List params) {
        if (null != params) {
            this.params = params;
        }
    }
}

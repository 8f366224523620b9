/*
 * Wraps one string value stored under the JSON key "value".
 */
package com.netease.mobimail.json.model.field;

import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.ValueType;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleValue extends TypedValue {
    private String value;

    @Override
    public Object asValue() {
        return getValue();
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("value", value);
    }

    public String getValue() {
        // Unlike the multi-part fields, a null is returned as is and not turned into an empty
        // string.
        return value;
    }

    @Override
    protected void readFields(JSONObject object) {
        setValue((String) JsonUtils.getValue(object, "value", ValueType.STRING));
    }

    @Override
    public void setValue(Object value) {
        // Anything other than a String or null fails the cast with a ClassCastException.
        this.value = (String) value;
    }
}

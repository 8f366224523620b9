/*
 * Extends ParamsEntry by deriving type names from the params, adds a shared null-to-empty helper,
 * and declares value access for subclasses.
 */
package com.netease.mobimail.json.model.field;

import com.netease.mobimail.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TypedValue extends ParamsEntry {
    private String typeParams;

    public TypedValue() {
    }

    @Override
    public void setParams(List params) {
        super.setParams(params);
        // collect the values of all "type=" params as a comma-separated string
        List typeParamList = new ArrayList();
        int i = 0;
        for (int size = this.params.size(); i < size; i++) {
            // Matching ignores case and the result is lower case: params ["TYPE=HOME", "pref",
            // "type=Work"] give "home" and "work", joined with a comma.
            String paramCase = ((String) this.params.get(i)).toLowerCase();
            if (paramCase.startsWith("type=")) {
                typeParamList.add(paramCase.substring("type=".length()));
            }
        }
        this.typeParams = HtmlUtils.join(typeParamList, ',');
    }

    protected String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    public abstract Object asValue();

    public abstract void setValue(Object value);
}

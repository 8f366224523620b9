/*
 * Holds a person's name in five parts and converts it to and from the JSON keys fn, gn, an, prefix
 * and suffix, or to and from a positional list ordered family, given, additional, prefix, suffix.
 * Getters turn null parts into empty strings, while the JSON writer uses the raw fields. toString
 * joins the non-empty parts with no separators and places the family name according to the
 * language detected in it.
 */
package com.netease.mobimail.json.model.field;

import android.text.TextUtils;

import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.ValueType;
import com.netease.mobimail.util.CharClass;
import com.netease.mobimail.util.LanguageDetector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonName extends TypedValue {
    private String familyName;
    private String givenName;
    private String additionalName;
    private String namePrefix;
    private String nameSuffix;

    @Override
    public Object asValue() {
        // Returns a new five-element list built by getValues, so changing that list does not alter
        // this name.
        return getValues();
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        // Raw fields are written, so a null part is put as null, which org.json treats as removing
        // the key.
        object.put("fn", familyName);
        object.put("gn", givenName);
        object.put("an", additionalName);
        object.put("prefix", namePrefix);
        object.put("suffix", nameSuffix);
    }

    @Override
    protected void readFields(JSONObject object) {
        setFamilyName((String) JsonUtils.getValue(object, "fn", ValueType.STRING));
        setGivenName((String) JsonUtils.getValue(object, "gn", ValueType.STRING));
        setAdditionalName((String) JsonUtils.getValue(object, "an", ValueType.STRING));
        setNamePrefix((String) JsonUtils.getValue(object, "prefix", ValueType.STRING));
        setNameSuffix((String) JsonUtils.getValue(object, "suffix", ValueType.STRING));
    }

    public String getFamilyName() {
        return emptyIfNull(familyName);
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGivenName() {
        return emptyIfNull(givenName);
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getAdditionalName() {
        return emptyIfNull(additionalName);
    }

    public void setAdditionalName(String additionalName) {
        this.additionalName = additionalName;
    }

    public String getNamePrefix() {
        return emptyIfNull(namePrefix);
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNameSuffix() {
        return emptyIfNull(nameSuffix);
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    /**
     * Assigns each element by position through setValueAt. Elements past index 4 are ignored, a
     * shorter list leaves the later parts as they were, and every element must be a String or
     * null.
     */
    public void setValues(List values) {
        int i = 0;
        int size = values.size();
        while (i < size) {
            String value = (String) values.get(i);
            setValueAt(i, value);
            i++;
        }
    }

    /**
     * Index 0 is family, 1 given, 2 additional, 3 prefix and 4 suffix; any other index does
     * nothing.
     */
    public void setValueAt(int index, String value) {
        switch (index) {
            case 0:
                setFamilyName(value);
                break;
            case 1:
                setGivenName(value);
                break;
            case 2:
                setAdditionalName(value);
                break;
            case 3:
                setNamePrefix(value);
                break;
            case 4:
                setNameSuffix(value);
                break;
        }
    }

    /**
     * Always holds five entries, none null, in the same order setValueAt uses, so the list
     * round-trips through setValues.
     */
    public List getValues() {
        List values = new ArrayList();
        values.add(getFamilyName());
        values.add(getGivenName());
        values.add(getAdditionalName());
        values.add(getNamePrefix());
        values.add(getNameSuffix());
        return values;
    }

    @Override
    public void setValue(Object value) {
        setValues((List) value);
    }

    @Override
    public String toString() {
        // Built as given plus additional, then the family name before or after, then the prefix in
        // front and the suffix at the end. Given "Ming" and family "Li" detected as Chinese give
        // "LiMing"; given "John" and family "Smith" not detected as Chinese give "JohnSmith".
        String fullName = "";
        if (!TextUtils.isEmpty(givenName)) {
            fullName += givenName;
        }
        if (!TextUtils.isEmpty(additionalName)) {
            fullName += additionalName;
        }
        if (!TextUtils.isEmpty(familyName)) {
            // Chinese family names go before the given name
            LanguageDetector detector = LanguageDetector.getInstance();
            CharClass charClass = detector.getCharClass(familyName);
            if (charClass.equals(CharClass.CHAR_CN)) {
                fullName = familyName + fullName;
            } else {
                fullName += familyName;
            }
        }
        if (!TextUtils.isEmpty(namePrefix)) {
            fullName = namePrefix + fullName;
        }
        if (!TextUtils.isEmpty(nameSuffix)) {
            fullName += nameSuffix;
        }
        return fullName;
    }
}

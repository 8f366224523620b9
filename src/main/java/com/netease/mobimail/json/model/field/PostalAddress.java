/*
 * Holds a postal address in seven parts, stored under named JSON keys and also exposed as a
 * positional list. The list order (post office box, extended address, street, locality, region,
 * postal code, country) differs from the order the JSON keys are written in, so the two forms must
 * not be confused. Getters map null to an empty string, while the JSON writer uses the raw fields.
 */
package com.netease.mobimail.json.model.field;

import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.ValueType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostalAddress extends TypedValue {
    private String country;
    private String region;
    private String locality;
    private String street;
    private String postOfficeBox;
    private String extendedAddr;
    private String postalCode;

    @Override
    public Object asValue() {
        // A fresh list from getValues, independent of this object.
        return getValues();
    }

    public String getPostOfficeBox() {
        return emptyIfNull(postOfficeBox);
    }

    public void setPostOfficeBox(String postOfficeBox) {
        this.postOfficeBox = postOfficeBox;
    }

    public String getExtendedAddr() {
        return emptyIfNull(extendedAddr);
    }

    public void setExtendedAddr(String extendedAddr) {
        this.extendedAddr = extendedAddr;
    }

    public String getStreet() {
        return emptyIfNull(street);
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLocality() {
        return emptyIfNull(locality);
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getRegion() {
        return emptyIfNull(region);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostalCode() {
        return emptyIfNull(postalCode);
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return emptyIfNull(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        // Raw fields go out, so a null part is put as null and org.json drops that key rather than
        // writing an empty value.
        object.put("country", country);
        object.put("region", region);
        object.put("locality", locality);
        object.put("street", street);
        object.put("postOfficeBox", postOfficeBox);
        object.put("postalCode", postalCode);
        object.put("extendedAddr", extendedAddr);
    }

    @Override
    protected void readFields(JSONObject object) {
        setCountry((String) JsonUtils.getValue(object, "country", ValueType.STRING));
        setRegion((String) JsonUtils.getValue(object, "region", ValueType.STRING));
        setLocality((String) JsonUtils.getValue(object, "locality", ValueType.STRING));
        setStreet((String) JsonUtils.getValue(object, "street", ValueType.STRING));
        setPostOfficeBox((String) JsonUtils.getValue(object, "postOfficeBox", ValueType.STRING));
        setPostalCode((String) JsonUtils.getValue(object, "postalCode", ValueType.STRING));
        setExtendedAddr((String) JsonUtils.getValue(object, "extendedAddr", ValueType.STRING));
    }

    /**
     * Each element goes to setValueAt by position. Entries beyond index 6 are ignored, and missing
     * trailing ones leave those parts unchanged. Elements must be String or null, or the cast
     * fails.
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
     * For example, index 2 sets the street and index 6 the country; indices outside 0 to 6 do
     * nothing.
     */
    public void setValueAt(int index, String value) {
        switch (index) {
            case 0:
                setPostOfficeBox(value);
                break;
            case 1:
                setExtendedAddr(value);
                break;
            case 2:
                setStreet(value);
                break;
            case 3:
                setLocality(value);
                break;
            case 4:
                setRegion(value);
                break;
            case 5:
                setPostalCode(value);
                break;
            case 6:
                setCountry(value);
                break;
        }
    }

    /**
     * Always seven non-null strings in setValueAt's order, so calling getValues and then setValues
     * on another address copies every part.
     */
    public List getValues() {
        List values = new ArrayList();
        values.add(getPostOfficeBox());
        values.add(getExtendedAddr());
        values.add(getStreet());
        values.add(getLocality());
        values.add(getRegion());
        values.add(getPostalCode());
        values.add(getCountry());
        return values;
    }

    @Override
    public void setValue(Object value) {
        // Expects a List of strings in the positional order above; any other type fails the cast.
        setValues((List) value);
    }
}

/*
 * Name-and-address pair used for account and recipient addresses. It converts to and from a JSON
 * object with "name" and "mailAddress" keys, prints as a quoted name followed by the address in
 * angle brackets, and compares equal on the address alone, ignoring case. Account.addMailAddress
 * relies on this equals to skip duplicates.
 */
package com.netease.mobimail.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 单个邮件地址类,地址包括名字和地址.
 */
public class MailAddress implements JsonConvertible {
    /**
     * 收件人的名字.
     */
    private String name = "";

    /**
     * 收件人的地址.
     */
    private String mailAddress = "";

    public MailAddress() {
    }

    public MailAddress(String name, String address) {
        mailAddress = address;
        if (mailAddress != null && name == null) {
            // A limit of 2 splits at the first "@" only, so the name is everything before it.
            String[] splits = address.split("@", 2);
            if (splits.length > 1) {
                this.name = splits[0];
            }
        } else {
            this.name = name;
        }
    }

    /**
     * 获取联系人的名字.
     * 
     * @return 联系人的名字
     */
    public String getName() {
        return name;
    }

    /**
     * 设置联系人的名字.
     * 
     * @param name 联系人的名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取联系人的邮件地址.
     * 
     * @return 联系人的邮件地址
     */
    public String getMailAddress() {
        return mailAddress;
    }

    /**
     * 设置联系人的邮件地址.
     * 
     * @param mailAddress 联系人的邮件地址
     */
    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    /**
     * @see com.netease.mobimail.model.JsonConvertible#toJson()
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jobj = new JSONObject();

        jobj.put("name", name);
        jobj.put("mailAddress", mailAddress);

        return jobj;
    }

    /**
     * @see com.netease.mobimail.model.JsonConvertible#fromJson(String)
     */
    @Override
    public void fromJson(String json) throws JSONException {
        JSONTokener token = new JSONTokener(json);
        Object obj = token.nextValue();
        if (!(obj instanceof JSONObject)) {
            return;
        }

        JSONObject jobj = (JSONObject)obj;
        String str = null;

        // Both fields are set from whatever JsonUtils.getValue returns for the key.
        str = (String)JsonUtils.getValue(jobj, "name", ValueType.STRING);
        setName(str);

        str = (String)JsonUtils.getValue(jobj, "mailAddress", ValueType.STRING);
        setMailAddress(str);
    }

    @Override
    public String toString() {
        return quote(name) + "<" + mailAddress + ">";
    }

    private String quote(String raw) {
        // Emptiness is tested on the field name, which is the only value toString passes in as
        // raw.
        if (TextUtils.isEmpty(name)) {
            return "\"\"";
        } else {
            return "\"" + raw + "\"";
        }
    }

    /**
     * The constant value keeps hashCode consistent with equals even for addresses that differ only
     * in case, at the cost of every instance sharing one hash bucket.
     */
    @Override
    public int hashCode() {
        // 固定哈希值, equals 只比较地址
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MailAddress)) {
            return false;
        }
        MailAddress ma = (MailAddress)o;
        return mailAddress == null ? ma.mailAddress == null : mailAddress.equalsIgnoreCase(ma.mailAddress);
    }
}

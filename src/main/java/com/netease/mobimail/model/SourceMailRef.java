/*
 * Refers to a source mail by mailbox key and mail id, serialized to JSON as srcMailboxKey and
 * srcMailId. The MailRecord given at construction is kept, but the JSON methods never write or
 * read it.
 */
package com.netease.mobimail.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SourceMailRef implements JsonConvertible {

    /**
     * Boxed so an absent id can be null; putting a null id or key into the JSONObject removes that
     * key.
     */
    private Long mailId;
    private String mailboxKey;

    final MailRecord session;
    
    public SourceMailRef(MailRecord session) {
        this.session = session;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("srcMailboxKey", mailboxKey);
        object.put("srcMailId", mailId);
        return object;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONTokener token = new JSONTokener(jsonString);
        Object obj = token.nextValue();
        // Non-object input leaves both fields as they were.
        if (obj instanceof JSONObject){
            setMailboxKey((String) JsonUtils.getValue((JSONObject) obj, "srcMailboxKey", ValueType.STRING));
            setMailId((Long) JsonUtils.getValue((JSONObject) obj, "srcMailId", ValueType.LONG));
        }
    }

    public String getMailboxKey() {
        return this.mailboxKey;
    }

    public void setMailboxKey(String mailboxKey) {
        this.mailboxKey = mailboxKey;
    }

    public Long getMailId() {
        return mailId;
    }

    public void setMailId(Long mailId) {
        this.mailId = mailId;
    }
}

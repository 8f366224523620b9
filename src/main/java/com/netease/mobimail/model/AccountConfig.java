/*
 * Holds one account's preferences: the current mailbox key, a set of folder ids marked internal,
 * and a host, home path and CTag for each of two address books, the plain one and the "ent" one.
 * toJson writes every field into one JSON object, with the internal ids as an array under
 * "internalMailsKey". fromJson reads the same keys back in a fixed order and feeds them through
 * the setters. AccountManager looks these configs up by accountId and saves the whole list after
 * each change.
 */
package com.netease.mobimail.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountConfig implements JsonConvertible {
    private Long accountId;
    /**
     * A new config points at "INBOX", the folder key that Account.initDefaultMailboxes creates and
     * subscribes, until setCurrentMailboxKey or fromJson replaces it.
     */
    private String currentMailboxKey = "INBOX";
    /**
     * Folder id strings. setInternalMail is the only method here that changes the list, and it
     * never adds an id that is already present, so the list acts as a set.
     */
    private List internalMails = new ArrayList();
    /**
     * The address book fields start as empty strings, so a fresh config writes "" for them rather
     * than leaving the keys out.
     */
    private String addressBookHost = "";
    
    private String addressBookHomePath = "";
    
    private String addressBookCTag = "";
    
    private String entAddressBookHost = "";
    
    private String entAddressBookHomePath = "";
    
    private String entAddressBookCTag = "";
    
    public AccountConfig() {
    }
    
    /**
     * @see com.netease.mobimail.model.JsonConvertible#toJson()
     */
    @Override
    public JSONObject toJson() throws JSONException{
        JSONObject jobj = new JSONObject();
        
        jobj.put("currentMailboxKey", currentMailboxKey);
        
        // With a null accountId, org.json's put removes the key, so the id is simply absent from
        // the output.
        jobj.put("accountId", accountId);
        
        jobj.put("addressBookHost", addressBookHost);
        
        jobj.put("addressBookHomePath", addressBookHomePath);
        
        jobj.put("addressBookCTag", addressBookCTag);
        
        jobj.put("entAddressBookHost", entAddressBookHost);
        
        jobj.put("entAddressBookHomePath", entAddressBookHomePath);
        
        jobj.put("entAddressBookCTag", entAddressBookCTag);
        
        // The list is copied element by element under "internalMailsKey", the same key fromJson
        // reads back.
        JSONArray jarr = new JSONArray();
        Iterator it = internalMails.iterator();
        while (it.hasNext()){
            jarr.put(it.next());
        }
        jobj.put("internalMailsKey", jarr);
        
        return jobj;
    }
    
    
    
    /**
     * @param addressBookPath the addressBookHost to set
     */
    public void setAddressBookHost(String addressBookPath) {
        this.addressBookHost = addressBookPath;
    }

    /**
     * @return the addressBookHomePath
     */
    public String getAddressBookHomePath() {
        return addressBookHomePath;
    }

    /**
     * @param addressBookHomePath the addressBookHomePath to set
     */
    public void setAddressBookHomePath(String addressBookHomePath) {
        this.addressBookHomePath = addressBookHomePath;
    }
    
    /**
     * @return the addressBookCTag
     */
    public String getAddressBookCTag() {
        return addressBookCTag;
    }

    /**
     * @param addressBookCTag the addressBookCTag to set
     */
    public void setAddressBookCTag(String addressBookCTag) {
        this.addressBookCTag = addressBookCTag;
    }
    


    /**
     * @return the currentMailboxKey
     */
    public String getCurrentMailboxKey() {
        return currentMailboxKey;
    }

    /**
     * @param currentMailboxKey the currentMailboxKey to set
     */
    public void setCurrentMailboxKey(String currentMailboxKey) {
        this.currentMailboxKey = currentMailboxKey;
    }

    /**
     * @return the accountId
     */
    public Long getAccountId() {
        return accountId;
    }
    
    /**
     * @param entAddressBookPath the entAddressBookHost to set
     */
    public void setEntAddressBookHost(String entAddressBookPath) {
        this.entAddressBookHost = entAddressBookPath;
    }

    /**
     * @return the entAddressBookHomePath
     */
    public String getEntAddressBookHomePath() {
        return entAddressBookHomePath;
    }

    /**
     * @param entAddressBookHomePath the entAddressBookHomePath to set
     */
    public void setEntAddressBookHomePath(String entAddressBookHomePath) {
        this.entAddressBookHomePath = entAddressBookHomePath;
    }
    
    /**
     * @return the entAddressBookCTag
     */
    public String getEntAddressBookCTag() {
        return entAddressBookCTag;
    }

    /**
     * @param entAddressBookCTag the entAddressBookCTag to set
     */
    public void setEntAddressBookCTag(String entAddressBookCTag) {
        this.entAddressBookCTag = entAddressBookCTag;
    }

    

    /**
     * @param accountId the accountId to set
     */
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
    
    /**
     * true adds folderId only if it is absent, and false removes it only if it is present.
     * Repeated calls are therefore no-ops; for example, setInternalMail("X", true) twice leaves a
     * single "X".
     */
    public void setInternalMail(String folderId, boolean internal){
        if(internal == true){
            if(!this.internalMails.contains(folderId)){
                this.internalMails.add(folderId);
            }
        }else{
            if(this.internalMails.contains(folderId)){
                // folderId is a String, so this is List.remove(Object), which drops the first
                // equal entry rather than an index.
                this.internalMails.remove(folderId);
            }
        }
    }
    
    /**
     * The match uses String.equals, so the lookup is case-sensitive.
     */
    public boolean containsInternalMail(String folderId){
        return this.internalMails.contains(folderId);
    }

    /**
     * @see com.netease.mobimail.model.JsonConvertible#fromJson(String)
     */
    @Override
    public void fromJson(String json) throws JSONException {

        JSONTokener token = new JSONTokener(json);
        Object obj = token.nextValue();
        // A top-level value that is not an object, such as an array or a bare string, returns here
        // and leaves every field as it was.
        if (!(obj instanceof JSONObject)){
            return;
        }
        
        JSONObject jobj = (JSONObject)obj;
        
        String str = (String)JsonUtils.getValue(jobj, "currentMailboxKey", ValueType.STRING);
        setCurrentMailboxKey(str);
        
        // org.json's get throws JSONException when "internalMailsKey" is missing. At that point
        // currentMailboxKey has already been set, but none of the later fields have.
        Object obj1 = jobj.get("internalMailsKey");
        if (obj1 instanceof JSONArray){
            JSONArray jarr = (JSONArray)obj1;
            int len = jarr.length();
            // Each id goes through setInternalMail, so it merges into any ids already held rather
            // than replacing them, and duplicates in the array collapse to one.
            for (int i = 0; i < len; i++){
                String s = jarr.getString(i);
                this.setInternalMail(s, true);
            }
        }
        
        Long accountId = (Long)JsonUtils.getValue(jobj, "accountId", ValueType.LONG);
        setAccountId(accountId);
        
        str = (String)JsonUtils.getValue(jobj, "addressBookHost", ValueType.STRING);
        setAddressBookHost(str);
        
        str = (String)JsonUtils.getValue(jobj, "addressBookHomePath", ValueType.STRING);
        setAddressBookHomePath(str);
        
        str = (String)JsonUtils.getValue(jobj, "addressBookCTag", ValueType.STRING);
        setAddressBookCTag(str);
        
        str = (String)JsonUtils.getValue(jobj, "entAddressBookHost", ValueType.STRING);
        setEntAddressBookHost(str);
        
        str = (String)JsonUtils.getValue(jobj, "entAddressBookHomePath", ValueType.STRING);
        setEntAddressBookHomePath(str);
        
        str = (String)JsonUtils.getValue(jobj, "entAddressBookCTag", ValueType.STRING);
        setEntAddressBookCTag(str);

    }
}

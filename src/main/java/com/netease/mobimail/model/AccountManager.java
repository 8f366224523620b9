/*
 * Single shared store for every account's AccountConfig and for the app-wide settings bitmask,
 * both kept in a SharedPrefsManager. load must run first: it keeps the prefs handle and parses the
 * "ACCOUNT-CONFIGS" JSON string into the config list. The per-account getters find a config by
 * accountId, creating one if needed. The setters change that config and then rewrite the whole
 * list as JSON. The settings flags live in one int under "SETTING-APP-BASE-INT": 0x1 is
 * notification, 0x2 vibration and 0x4 auto-save draft.
 */
package com.netease.mobimail.model;

import android.text.TextUtils;

import com.netease.mobimail.data.SharedPrefsManager;
import com.netease.mobimail.exception.MailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Keeps the per-account configs and the app settings flags, reading them
 * from and writing them to the preference store.
 */
public final class AccountManager {
	
	private static AccountManager instance = null;
	
	/**
	 * Synchronized, so concurrent first calls still create one instance. The other methods have no
	 * locking.
	 */
	public static synchronized AccountManager getInstance(){
		if(instance == null){
			instance = new AccountManager();
		}
		return instance;
	}
	
	/**
	 * Null until load runs. Every method that reads or writes preferences dereferences it.
	 */
	private SharedPrefsManager store = null;
	
	/**
	 * Replaced wholesale by loadConfigs when the stored string is non-empty.
	 */
	private List accounts = new ArrayList();
	
	public void load(SharedPrefsManager store) throws MailException {
		this.store = store;
		this.loadConfigs(store.getString("ACCOUNT-CONFIGS"));
	}
	
	private AccountConfig getOrCreateConfig(Long accountId) {
        Iterator it = accounts.iterator();
	    while (it.hasNext()) {
	        AccountConfig config = (AccountConfig)it.next();
	        // Null-safe id match: a null accountId matches a config whose id is also null.
	        if (accountId == null ? config.getAccountId() == null : accountId.equals(config.getAccountId())) {
	            return config;
	        }
	    }
	    // A created config is added to the list but not saved here. It is persisted only by the
	    // next saveConfigs, so plain getters such as getCurrentMailbox can add unsaved configs.
	    AccountConfig nc = new AccountConfig();
	    nc.setAccountId(accountId);
	    accounts.add(nc);
	    return nc;
	}
	
	public void removeConfig(Long accountId) {
	    Iterator it = accounts.iterator();
        while (it.hasNext()) {
            AccountConfig config = (AccountConfig)it.next();
            if (accountId == null ? config.getAccountId() == null : accountId.equals(config.getAccountId())) {
                // The loop breaks right after removing through the list, so the iterator is never
                // advanced after the change and no ConcurrentModificationException arises.
                accounts.remove(config);
                break;
            }
        }
        // The list is saved even when no config matched.
        saveConfigs();
	}
	
	public Long getCurrentAccountId(){
	    Long id = (long)-1;
	    try {
            id = this.store.getLong("CURRENT-ACCOUNT-ID");
        } catch (MailException e) {
            // Returns -1 when the store throws MailException.
            e.printStackTrace();
        }
	    return id;
	}
	
	private void loadConfigs(String jsonStr) throws MailException {
	    // A null or empty string leaves the current list as it is. Each of the three parse
	    // failures is rethrown as MailException code 2.
	    if (!TextUtils.isEmpty(jsonStr)) {
	     try {
	       accounts = JsonUtils.parseList(AccountConfig.class, jsonStr);
	     }
	     catch(JSONException je) {
	        throw new MailException(2,
	            "JSON transform failed", je);
	     }
	     catch(InstantiationException je) {
            throw new MailException(2,
                "JSON transform failed", je);
         }
	     catch(IllegalAccessException je) {
            throw new MailException(2,
                "JSON transform failed", je);
         }
	    }
	}
	
	private String serializeConfigs(){
	    try {
	        // The inner catch wraps a JSONException in a checked MailException. The outer catch
	        // then rethrows it, and any other Throwable, unchanged through sneakyThrow, so
	        // saveConfigs needs no throws clause.
	        try {
                return JsonUtils.toJsonString(accounts);
            } catch (JSONException e) {
                throw new MailException(2,
                        "JSON transform failed", e);
            }
        } catch (Throwable undeclared) {
            // the checked MailException is passed on without being declared
            throw sneakyThrow(undeclared);
        }
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    // The cast to T is erased at runtime, so the checked exception is thrown without being
	    // declared. The RuntimeException return type only lets callers write "throw
	    // sneakyThrow(...)".
	    throw (T) thrown;
	}

	/**
	 * Kept in memory only, never written to the store.
	 */
	private String lastSelectedKey = "";
	public void setLastSelectedKey(String lastSelectedKey) {
        this.lastSelectedKey = lastSelectedKey;
    }
	public String getLastSelectedKey() {
        return lastSelectedKey;
    }
	
	public void setCurrentAccountId(Long id){
	    // id is unboxed, so a null id throws NullPointerException.
	    this.store.putLong2("CURRENT-ACCOUNT-ID", id.longValue());
	}
	
	private void saveConfigs(){
	    // Every per-account change rewrites the full JSON list, not just one entry.
	    this.store.putString2("ACCOUNT-CONFIGS", this.serializeConfigs());
	}
	
	public void setSettingsFlags(int flags){
        this.store.putInt2("SETTING-APP-BASE-INT", flags);
    }
	
	/**
	 * We use a integer to translate the status of the settings, much the same as
	 * file permission definition. Notification if the least significant bit,
	 * and so on.
	 * @return the current flags of the settings.
	 */
    public int getSettingsFlags(){
        // If reading fails, the result is 0, so every flag reads as off.
        int flags = 0;
        try {
            flags = this.store.getInt("SETTING-APP-BASE-INT");
        } catch (MailException e) {
            e.printStackTrace();
        }
        return flags;
    }
    
    /**
     * Read-modify-write of bit 0x1. For example, flags 6 become 7 on true, and 7 become 6 on
     * false, because the mask 0xFFFFFFFE clears only bit 0.
     */
    public void setNotification(boolean notify){
        int flags = this.getSettingsFlags();
        if(notify){
            flags = flags | 0x1;
        }else{
            flags = flags & 0xFFFFFFFE;
        }
        this.setSettingsFlags(flags);
    }
	
	public boolean isNotification(){
	    if((this.getSettingsFlags() & 0x1) != 0){
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Bit 0x4. The mask 0xFFFFFFFB clears only bit 2, so flags 7 become 3.
	 */
	public void setAutoSaveDraft(boolean auto){
	    int flags = this.getSettingsFlags();
	    if(auto){
	        flags = flags | 0x4;
	    }else{
	        flags = flags & 0xFFFFFFFB;
	    }
	    this.setSettingsFlags(flags);
	}
	
	public boolean isAutoSaveDraft(){
	    if((this.getSettingsFlags() & 0x4) != 0){
            return true;
        }
        return false;
	}
	
	/**
	 * Bit 0x2. The mask 0xFFFFFFFD clears only bit 1, so flags 7 become 5.
	 */
	public void setVibration(boolean vibrate){
	    int flags = this.getSettingsFlags();
	    if(vibrate){
	        flags = flags | 0x2;
	    }else{
	        flags = flags & 0xFFFFFFFD;
	    }
	    this.setSettingsFlags(flags);
	}
	
	public boolean isVibration(){
	    if((this.getSettingsFlags() & 0x2) != 0){
            return true;
        }
        return false;
	}
	
	public void setInternalMail(Account account, String key, boolean isInternal){
	    AccountConfig ac = this.getOrCreateConfig(account.getAccountId());
        ac.setInternalMail(key, isInternal);
        this.saveConfigs();
	}
	
	public void setCurrentMailbox(Account account, String key){
	    AccountConfig ac = this.getOrCreateConfig(account.getAccountId());
	    ac.setCurrentMailboxKey(key);
	    this.saveConfigs();
	}
	public String getCurrentMailbox(Account account){
	    // With no stored config, this creates one and returns its default "INBOX" without saving
	    // it.
	    AccountConfig ac = this.getOrCreateConfig(account.getAccountId());
	    return ac.getCurrentMailboxKey();
	}
	
	
	
	public boolean hasInternalMail(Account account, String key){
	    AccountConfig ac = this.getOrCreateConfig(account.getAccountId());
	    return ac.containsInternalMail(key);
	}

    /**
     * @return the addressBookHomePath
     */
    public String getAddressBookHomePath(Account account, boolean entBook) {
        // entBook picks the "ent" field set; the same switch is used by the other three address
        // book methods below.
        if (!entBook) {
            return getOrCreateConfig(account.getAccountId()).getAddressBookHomePath();
        } else {
            return getOrCreateConfig(account.getAccountId()).getEntAddressBookHomePath();
        }
    }
    
    public String getAddressBookCTag(Account account, boolean entBook) {
        if (!entBook) {
            return getOrCreateConfig(account.getAccountId()).getAddressBookCTag();
        } else {
            return getOrCreateConfig(account.getAccountId()).getEntAddressBookCTag();
        }
    }

    /**
     * @param path the addressBookHomePath to set
     */
    public void setAddressBookHomePath(Account account, String path, boolean entBook) {
        if (!entBook) {
            getOrCreateConfig(account.getAccountId()).setAddressBookHomePath(path);
        } else {
            getOrCreateConfig(account.getAccountId()).setEntAddressBookHomePath(path);
        }
        // The save runs after either branch.
        this.saveConfigs();
    }
    
    /**
     * @param ctag the addressBookCTag to set
     */
    public void setAddressBookCTag(Account account, String ctag, boolean entBook) {
        if (!entBook) {
            getOrCreateConfig(account.getAccountId()).setAddressBookCTag(ctag);
        } else {
            getOrCreateConfig(account.getAccountId()).setEntAddressBookCTag(ctag);
        }
        this.saveConfigs();
    }

	
}

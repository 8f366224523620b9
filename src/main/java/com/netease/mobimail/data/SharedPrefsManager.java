/*
 * Wraps one private SharedPreferences file as a lazily created, process-wide singleton. Getters
 * return false, 0 or an empty string for missing keys, and turn a stored value of another type,
 * which Android reports as ClassCastException, into MailException code 13. Setters write one key
 * per edit and commit it, ignoring commit's success result.
 */
package com.netease.mobimail.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.util.MailUtils;

public final class SharedPrefsManager {
    private static SharedPrefsManager instance;
    private Context context = null;
    private SharedPreferences prefs = null;

    private SharedPrefsManager(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences("mobimailsp",
                    android.content.Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the log line is
     * written on every call, not only on creation.
     */
    public static synchronized SharedPrefsManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefsManager(MailUtils.getContext());
        }
        Log.i("SharedPrefsManager", "sharedPrefs manager instance created.");
        return instance;
    }

    private MailException wrapError(Throwable e) {
        return new MailException(13, "sharedprefs failed", e);
    }

    public boolean getBoolean(String key) throws MailException {
        try {
            // The default is returned only when the key is missing; a key stored with a different
            // type throws instead.
            return prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            throw wrapError(e);
        }
    }

    public int getInt(String key) throws MailException {
        try {
            return prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            throw wrapError(e);
        }
    }

    public long getLong(String key) throws MailException {
        try {
            return prefs.getLong(key, 0);
        } catch (ClassCastException e) {
            throw wrapError(e);
        }
    }

    public String getString(String key) throws MailException {
        try {
            return prefs.getString(key, "");
        } catch (ClassCastException e) {
            throw wrapError(e);
        }
    }

    /**
     * commit() writes to storage before returning, so each setter call blocks until its single key
     * is stored.
     */
    public void putBoolean2(final String key, final boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putInt2(final String key, final int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putLong2(final String key, final long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putString2(final String key, final String value) {
        prefs.edit().putString(key, value).commit();
    }
}

/*
 * Wraps one named SharedPreferences file, with wrappers cached by file name so all callers of a
 * name share one object. saveData picks the typed putter from the value's runtime class, and
 * getData picks the typed getter from the default's class. A value therefore reads back only with
 * a default of the same type. Writes go through apply, which updates memory at once and writes to
 * disk later.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed access to one preferences file. The value kept under a key has the type of the default
 * it is read with: Boolean, Integer, Long, Float or String.
 */
public class SharedPreferencesUtil {

    /**
     * Guarded by the synchronized instance method and never emptied, so each file name keeps its
     * wrapper for the life of the process.
     */
    private static final Map<String, SharedPreferencesUtil> sInstances = new HashMap<>();

    private final String mFileName;

    private SharedPreferencesUtil(String fileName) {
        mFileName = fileName;
    }

    public static synchronized SharedPreferencesUtil instance(String fileName) {
        SharedPreferencesUtil util = sInstances.get(fileName);
        if (util == null) {
            util = new SharedPreferencesUtil(fileName);
            sInstances.put(fileName, util);
        }
        return util;
    }

    /**
     * Opened from the caller's context on each call; private mode keeps the file to this app.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    public void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString, so a Double 3.5 becomes the string "3.5".
            // A null value stores a null string, which Android's editor treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Context context, String key, T defValue) {
        SharedPreferences sp = getPreferences(context);
        Object value;
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // A null default reads as a String. A default of an unlisted type, such as a Double,
            // fails at this cast. A key stored under another type makes the getter throw
            // ClassCastException.
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public boolean isContainsKey(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}

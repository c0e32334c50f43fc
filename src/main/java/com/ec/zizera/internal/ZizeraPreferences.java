package com.ec.zizera.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.ec.zizera.ZizeraApplication;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences access. Constructing an instance selects the preferences file that the
 * following static calls on the same thread read and write, until another instance is
 * constructed; a thread that selected none uses the file selected last.
 */
public class ZizeraPreferences {

    private static final ThreadLocal<String> sName = new ThreadLocal<String>();
    private static volatile String sLastName;
    private static volatile int sMode;

    public ZizeraPreferences(String file, int mode) {
        sName.set(file);
        sLastName = file;
        sMode = mode;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(sName.get() != null ? sName.get() : sLastName, sMode);
    }

    private static SharedPreferences getPreferences() {
        return getPreferences(ZizeraApplication.getContext());
    }

    /**
     * Returns the stored value, or def when the key is missing. A stored value of another type
     * than def is returned as text for a String default, otherwise def is returned. A stored set
     * is returned as a new HashSet, so the caller may change it and put it back.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = getPreferences().getAll().get(key);
        if (value == null) {
            return def;
        }
        if (value instanceof Set) {
            value = new HashSet<String>((Set<String>) value);
        }
        if (def == null || def.getClass().isInstance(value)) {
            return (T) value;
        }
        if (def instanceof String) {
            return (T) String.valueOf(value);
        }
        return def;
    }

    /**
     * Stores the value by its runtime type. Types SharedPreferences cannot hold are stored as
     * their String form; null removes the key.
     */
    @SuppressWarnings("unchecked")
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, new HashSet<String>((Set<String>) value));
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return getPreferences(context).getAll();
    }
}

/*
 * A Hashtable whose overridden methods (get, put, remove, containsKey, size, entrySet, clear)
 * ignore the inherited storage. Instead they work on a Gson-serialized table saved in the
 * "user_preferences" ZizeraPreferences under the key given to the constructor. Every read decodes
 * the whole stored string, and every write reads, changes, re-serializes and stores the whole
 * table. The size field mirrors the count last seen by a read or write. Hashtable methods not
 * overridden here, such as keys or isEmpty, see the inherited table, which put never fills.
 */
package com.ec.zizera.publications;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PublicationResourceList extends Hashtable {
    public static final String KEY_DEST_PATH = "dest_path";
    public static final String KEY_SUCCESS_DOWNLOAD_ITEMS = "download_completed_items_";
    public static final String KEY_FAILED_DOWNLOAD_ITEMS = "download_failed_items_";
    public static final String KEY_QUEUED_DOWNLOAD_ITEMS = "download_queued_items_";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_DOWNLOAD_STATUS = "status";
    /**
     * Updated by getAll, putItem, removeItem and clearAll. size() does not use it and decodes the
     * stored table again.
     */
    int size=0;
    String preferenceKey;
    String type;

    /**
     * This in an customized representation of Hashtable which will persist
     * through ZizeraPreferences.
     * 
     * @param type the preference key the table is stored under
     */
    public PublicationResourceList(String type) {
        // The argument becomes only the preference key; the type field is never set here.
        preferenceKey = type;
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // Returns entries of a freshly decoded copy, so changing them does not change what is
        // stored.
        return getAll().entrySet();
    }

    @Override
    public synchronized void clear() {
        clearAll();
    }

    @Override
    public synchronized Object remove(Object key) {
        return removeItem(key);
    }

    @Override
    public synchronized int size() {
        return getAll().size();
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return containsKeyItem(key);
    }

    @Override
    public synchronized Object get(Object key) {
        Hashtable<Object, Object> failedUrlHash = getAll();
        return failedUrlHash.get(key);
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        return putItem(key, value);
    }

    private synchronized Hashtable putItem(Object key, Object value) {
        // This is a read-modify-write of the whole stored table. put therefore returns the full
        // updated table, not the previous value for the key.
        Hashtable<Object, Object> failedUrlHash = getAll();
        Gson gson = new Gson();
        failedUrlHash.put(key, value);
        String jsoNstring = gson.toJson(failedUrlHash);
        ZizeraPreferences preferences = new ZizeraPreferences(
                "user_preferences", Context.MODE_PRIVATE);
        preferences.put(preferenceKey, jsoNstring);
        Logger.log("DOWN::putItem preferenceKey::" + preferenceKey
                + ",failedUrlHash:" + failedUrlHash.size() + ":size:"
                + failedUrlHash);
        size =failedUrlHash.size(); 
        return failedUrlHash;
    }

    private synchronized boolean containsKeyItem(Object key) {
        Hashtable<Object, Object> failedUrlHash = getAll();
        // An empty stored table short-circuits to false.
        return failedUrlHash.size() > 0 && failedUrlHash.containsKey(key);
    }

    private synchronized Hashtable<Object, Object> getAll() {
        Hashtable<Object, Object> failedUrlHash = new Hashtable<Object, Object>();
        try {
            ZizeraPreferences preferences = new ZizeraPreferences(
                    "user_preferences", Context.MODE_PRIVATE);
            // When nothing is stored, the default "" makes the method return an empty table.
            String existingfailedUrl = preferences.get(preferenceKey, "");
            Gson googleJson = new Gson();
            // The type token decodes every value as a JSONObject, whatever type was originally
            // put.
            Type type1 = new TypeToken<Hashtable<String, JSONObject>>() {
            }.getType();
            if (existingfailedUrl != null && existingfailedUrl.length() > 0) {
                // If decoding throws, the empty table created above is returned.
                failedUrlHash = googleJson.fromJson(existingfailedUrl, type1);
                size =failedUrlHash.size(); 
            }
            Logger.log("DOWN::getAll preferenceKey::" + preferenceKey
                    + ",failedUrlHash:" + failedUrlHash.size() + ":size:"
                    + failedUrlHash);
        } catch (Exception e) {
        }
        return failedUrlHash;
    }

    private synchronized Hashtable<Object, Object> removeItem(Object key) {

        Hashtable<Object, Object> failedUrlHash = getAll();

        // When the stored table is empty, nothing is written back.
        if (failedUrlHash.size() > 0) {
            if (failedUrlHash.containsKey(key)) {
                // A key that is absent still causes the unchanged table to be stored again.
                failedUrlHash.remove(key);
            }

            Gson gson = new Gson();

            String jsoNstring = gson.toJson(failedUrlHash);
            ZizeraPreferences preferences = new ZizeraPreferences(
                    "user_preferences", Context.MODE_PRIVATE);
            preferences.put(preferenceKey, jsoNstring);
            Logger.log("DOWN::removeItem preferenceKey::" + preferenceKey+ "key:"+key + ";failedUrlHash:"
                    + failedUrlHash.size() + ":size:" + failedUrlHash);
        }
        size =failedUrlHash.size(); 
        // remove returns the remaining table rather than the removed value.
        return failedUrlHash;
    }

    private synchronized void clearAll() {
        ZizeraPreferences preferences = new ZizeraPreferences(
                "user_preferences", Context.MODE_PRIVATE);
        // Stores null rather than an empty string; getAll treats null as an empty table.
        preferences.put(preferenceKey, null);
        size =0; 
        Logger.log("DOWN::clearAll preferenceKey::" + preferenceKey);
    }
    
    public void getResourceStatus(Object key) {
        Hashtable<Object, Object> failedUrlHash = getAll();
        if (failedUrlHash.size() > 0) {
            failedUrlHash.containsKey(key);
        }
     
    }
}

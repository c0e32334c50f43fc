/*
 * Keeps translation objects keyed by category for one language code, served through a shared
 * instance and a static lookup. The map and the language code are static, so every instance reads
 * and writes the same data. getInstance builds a new instance whenever the language changes, which
 * empties the map. Categories come either ready-made (loadDictionary, addAllCategory) or from
 * Locale.getTranslationsFromJS (addCategory, updateAll).
 */
package com.ec.zizera.internal.controller;

import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Dictionary {

    public static Dictionary instance;
    /**
     * Shared by all instances; each constructor call replaces it with an empty map.
     */
    private static HashMap<String, JSONObject> dictionary;


    private static String mLanguageCode;

    public Dictionary(String languageCode) {
        mLanguageCode = languageCode;
        dictionary = new HashMap<>();

    }

    /**
     * Returns null when the map, the category or the key is missing, or when reading the value
     * throws.
     */
    public static String getString(String category, String key) {
        String value = null;
        try {
            if ((dictionary != null) && (dictionary.get(category) != null)) {
                if (dictionary.get(category).has(key)) {
                    value = dictionary.get(category).getString(key);
                }
            }
        } catch (Exception ex) {
            Logger.error("LOCALE getString Exception:" + ex);
        }
        return value;
    }

    /**
     * The language comparison ignores case, so "EN" and "en" reuse the same instance; a different
     * code builds a new one and drops every loaded category.
     */
    public static Dictionary getInstance(String languageCode) {
        if (instance == null) {
            instance = new Dictionary(languageCode);
        } else if (!(mLanguageCode.equalsIgnoreCase(languageCode))) {
            instance = new Dictionary(languageCode);
        }
        return instance;
    }

    /**
     * True only when the category maps to a non-null object.
     */
    public boolean hasCategory(String category) {
        boolean isExist = false;
        try {
            if ((dictionary != null) &&(!dictionary.isEmpty()) && (dictionary.get(category) != null)) {
                isExist = true;
            }
        } catch (Exception ex) {
            Logger.error("LOCALE hasCategory Exception:" + ex);
        }
        return isExist;
    }

    /**
     * Never returns null: a missing category yields a new empty JSONObject.
     */
    public JSONObject getCategory(String category) {
        JSONObject mCategory = new JSONObject();
        try {
            if (hasCategory(category)) {
                mCategory = dictionary.get(category);
            }
        } catch (Exception ex) {
            Logger.error("LOCALE getCategory Exception:" + ex);
        }
        return mCategory;
    }

    /**
     * Stores the object as given, even null; a null entry then counts as absent in hasCategory.
     */
    public void loadDictionary(String category, JSONObject translations) {
        try {
            if (dictionary == null) {
                dictionary = new HashMap<>();
            }
            dictionary.put(category, translations);
        } catch (Exception ex) {
            Logger.error("LOCALE loadDictionary Exception:" + ex);
        }
    }

    public void addCategory(String category) {
        try {
            if (dictionary == null) {
                dictionary = new HashMap<>();
            }
            Locale locale = new Locale();
            // A null result leaves any existing entry for the category in place.
            JSONObject translations = locale.getTranslationsFromJS(category);
            if (translations != null) {
                dictionary.put(category, translations);
            }
        } catch (Exception ex) {
            Logger.error("LOCALE loadDictionary Exception:" + ex);
        }

    }

    public void deleteCategory(String category) {
        try {
            if(dictionary != null) {
                if (dictionary.containsKey(category)) {
                    dictionary.remove(category);
                }
            }
        } catch (Exception ex) {
            Logger.error("LOCALE removeCategory Exception:" + ex);
        }
    }

    /**
     * Runs only when the code matches the current language, ignoring case; each already loaded
     * category is fetched again from Locale and its entry replaced.
     */
    public void updateAll(String languageCode) {
        try {
                if ((dictionary != null) && (languageCode.equalsIgnoreCase(mLanguageCode))) {
                    for (String key : dictionary.keySet()) {
                        Logger.log("LOCALE updateAll key:" + key);
                        addCategory(key);
                    }
                }
        } catch (Exception ex) {
            Logger.error("LOCALE updateAll Exception:" + ex);
        }
    }

    public void addAllCategory(JSONObject mTranslations){
        try {
            if(dictionary == null) {
                dictionary = new HashMap<>();
            }

            Iterator<String> categoryIterator = mTranslations.keys();
            while (categoryIterator.hasNext()) {
                String key = categoryIterator.next();
                // Empty keys are skipped. A value that is not a JSON object makes getJSONObject
                // throw; that is logged and the loop moves on to the next key.
                if(key != null && !key.isEmpty() && key.length() > 0) {
                try {
                    JSONObject category = mTranslations.getJSONObject(key);
                    if (category != null) {
                        dictionary.put(key, category);
                    }
                }catch (Exception ex){
                    Logger.error("getTranslationsFromJS Exception:" + ex);
                }
                }
            }
        }catch (Exception ex){
            Logger.error("LOCALE updateAll Exception:" + ex);
        }
    }
}

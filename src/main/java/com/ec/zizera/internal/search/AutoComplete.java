/*
 * Turns raw search rows into an autocomplete payload of the form {"options":[{"text":...}]},
 * taking each row's "content" string and keeping only its first occurrence.
 */
package com.ec.zizera.internal.search;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoComplete implements Format{

   public interface KEYS{
        String OPTIONS = "options";
        String TEXT = "text";
    }

    /**
     * Holds every text already emitted for as long as the instance lives, so rows "apple",
     * "apple", "pear" give two options, and a reused instance would also hide repeats from earlier
     * calls.
     */
    HashSet<String> resultSet = new HashSet<>();
    @Override
    public JSONObject format(JSONArray result, String uerInput) {
        JSONObject searchResultObj = new JSONObject();
        JSONArray searchResultArray = new JSONArray();
        for (int i = 0; i < result.length(); i++) {
            // A row that is not an object or has no "content" throws here and is skipped.
            try {

                JSONObject resultElement = result.getJSONObject(i);
                JSONObject obj = new JSONObject();
                String text = resultElement.getString("content");
                if(!resultSet.contains(text)) {
                    obj.put(KEYS.TEXT, text);
                    resultSet.add(text);
                    searchResultArray.put(obj);
                }
            } catch (JSONException e) {
            }

        }
        try {
            searchResultObj.put(KEYS.OPTIONS,searchResultArray);
        } catch (JSONException e) {
        }
        return searchResultObj;
    }
}

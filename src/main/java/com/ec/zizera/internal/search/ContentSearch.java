/*
 * Turns raw search rows into {"hits":[...]}, each hit carrying the paragraph text, page id and
 * publication id, and drops rows whose page and text repeat an earlier row.
 */
package com.ec.zizera.internal.search;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSearch implements Format {

    HashSet<String> resultSet = new HashSet<>();
    public interface KEYS {
        String HITS = "hits";
        String CONTENT = "para";
        String PAGEID = "pageid";
        String PUBID = "publication_id";
    }

    @Override
    public JSONObject format(JSONArray result, String uerInput) {
        JSONObject searchResultObj = new JSONObject();
        JSONArray searchResultArray = new JSONArray();
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject resultElement = result.getJSONObject(i);
                JSONObject obj = new JSONObject();
                String para = resultElement.getString("content");
                String pageid = resultElement.getString("pageid");
                // The key joins page and text, so the same paragraph on page "3" and page "4"
                // gives "3@intro" and "4@intro", and both are kept.
                String uniquekey = pageid + "@" + para;
                if (!resultSet.contains(uniquekey)) {
                    obj.put(KEYS.CONTENT, para);
                    obj.put(KEYS.PAGEID, pageid);
                    // A row without "publicationid" throws here, before the hit is added or its
                    // key recorded, so the row is dropped and a later valid row with the same key
                    // can still appear.
                    obj.put(KEYS.PUBID, resultElement.getString("publicationid"));

                    searchResultArray.put(obj);
                    resultSet.add(uniquekey);
                }
            } catch (JSONException e) {
            }

        }

        try {
            searchResultObj.put(KEYS.HITS, searchResultArray);
        } catch (JSONException e) {
        }
        return searchResultObj;
    }
}

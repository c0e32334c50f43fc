/*
 * Chooses the response shape for a search model and hands the rows to that formatter.
 */
package com.ec.zizera.internal.search;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatHelper {
    public static final String MODEL_NAME_PRODUCT_SEARCH = "products";
    public static final String MODEL_NAME_AUTOCOMPLETE = "auto_complete";
    public static final String MODEL_NAME_CONTENTSEARCH = "contentsearch";

    public static JSONObject format(JSONArray result, String model,String input) {
        JSONObject searchResultObj = null;

        // Only "auto_complete", in any letter case, gets autocomplete options; null, "products",
        // "contentsearch" and every other model get content hits.
        if (model != null && model.equalsIgnoreCase(MODEL_NAME_AUTOCOMPLETE)) {
            // A fresh formatter is built for each call, so duplicate filtering does not carry over
            // between searches.
            AutoComplete autoComplete = new AutoComplete();
            searchResultObj = autoComplete.format(result, input);

        }else {

            ContentSearch contentsearch = new ContentSearch();
            searchResultObj = contentsearch.format(result, input);
        }

        return searchResultObj;
    }
}

/*
 * Contract for shaping a raw search result array into a JSON response.
 */
package com.ec.zizera.internal.search;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Format {
    JSONObject format(JSONArray result, String uerInput);
}

package com.ec.zizera.internal.data;

import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wrapper on top of ArrayList, containing items of type KeyValueMap 
 *
 * @param <T> Type of data  item
 * @see com.ec.zizera.internal.data.KeyValueMap
 **/
public class Collection<T> extends ArrayList<KeyValueMap<?,?>> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Parses this list's own toString() text back into JSON. If that text is not valid JSON, the
	 * error is logged and an empty array is returned.
	 */
	public JSONArray toJSONArray() {
		JSONArray array = new JSONArray();
		try {
			array = new JSONArray(toString());
		} catch (JSONException e) {
			Logger.error(e);
		}
		return array;
	}
}

package com.ec.zizera.internal.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides
 * Wrapper on top of HashMap and add functions to support KeyValue pair data store
 * @param <K> Key Type 
 * @param <V> Value Type 
 * @see HashMap
 **/
public class KeyValueMap<K, V> extends HashMap<K, V>  implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name - json string 
	 * @throws JSONException
	 */
	public void putJsonObj(String name) throws JSONException {
		JSONObject json = new JSONObject(name);

		putJsonObj(json);
	}

	/**
	 * @param json - JSON instance to build KeyValueMap object
	 * @throws JSONException
	 */
	public void putJsonObj(JSONObject json) throws JSONException {

		Iterator<String> keysItr = json.keys();

		while (keysItr.hasNext()) {
			K key = (K) keysItr.next();
			V value = null;
			try {
				// A value that getString rejects is read as a nested object instead. Its entries
				// are merged into this same map, not under the key, so nesting is flattened and a
				// later key with the same name overwrites an earlier one. A value that is neither
				// kind makes the JSONException propagate.
				value = (V) json.getString((String) key);
			} catch (Exception e) {

				JSONObject new_json = json.getJSONObject((String) key);
				putJsonObj(new_json);
			}

			// Null here means the nested branch already stored the entries, so the key itself is
			// not added.
			if (value != null) {
				put((K) key, (V) value);
			}
		}
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject(this);
		return json.toString();
	}
}

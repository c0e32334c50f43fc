/*
 * Translates a value from the controller data through a locale's table for one category and stores
 * the result under the field's id. The definition needs id, category and source-field. The user's
 * locale code is used unless the field gives a locale. A missing source key, category map or
 * translation leaves the id unset. JSON errors are logged, and the data is returned either way.
 */
package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.Compute;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateVariables implements Compute {

	private static final String KEY_SOURCE_FIELD = "source-field";
	private static final String KEY_ID = "id";
	private static final String KEY_CATEGORY = "category";
	private static final String TAG = "CustomTranslate_";

	@Override
	public JSONObject compute(JSONObject fields, JSONObject controllerDataObject) {
		if (fields.has(KEY_ID) && fields.has(KEY_CATEGORY) && fields.has(KEY_SOURCE_FIELD)) {
			try {
				String locale = UserPreferences.getLocaleCode(true);
				// An explicit locale in the field overrides the user preference.
				if (fields.has("locale")) {
					locale = fields.getString("locale");
				}
				String key = fields.getString(KEY_ID);
				String category = fields.getString(KEY_CATEGORY);
				String sourceKey = fields.getString(KEY_SOURCE_FIELD);
				JSONArray input = new JSONArray();
				String value = null;
				Logger.log(TAG + "key to add :" + key);
				if (controllerDataObject.has(sourceKey)) {

					// Lookup is upper-case, so "yes" and "Yes" both match the key "YES".
					value = controllerDataObject.getString(sourceKey).toUpperCase();
					Logger.log(TAG + "Value to translate :" + value + "  for category " + category);
					Locale localeObject = new Locale(locale);
					HashMap<String, HashMap<String, String>> localeBundle = localeObject.getTranslations(category);
					// The returned bundle is indexed by category again to reach the
					// value-to-translation map.
					HashMap<String, String> keys = localeBundle.get(category);
					Logger.log(TAG + " keys = " + keys);
					if (keys != null) {
						String translatedField = keys.get(value);
						Logger.log(TAG + "Value after translation :" + translatedField);
						// A value with no translation is logged and not written, so the id never
						// holds null.
						if(translatedField != null){
							controllerDataObject.put(key, translatedField);
						}else{
							Logger.error(TAG+" translation for "+value+" is not available");
						}
					}

				}
				return controllerDataObject;

			} catch (JSONException e) {
				Logger.error(TAG+"Invalid format of custom field");
			}
		} else {
			Logger.error(TAG+"Invalid format of custom field");
		}
		return controllerDataObject;
	}

}

/*
 * Implements the "ne" operator by comparing the string form of the entry's value with the filter
 * value. The value is rejected only when a JSONArray filter holds an equal string or cannot be
 * read.
 */
package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class NotInFilter implements Compare {
	
	
	@Override
	public boolean compare(Object dbValue, Object filterValue) {

		Logger.log("NotInFilter :"+dbValue+","+filterValue);
		// Using the string form lets a number match a string entry, so 5 against ["5"] is
		// rejected; a null value matches no entry and passes.
		String dbStrValue = dbValue == null ? null : String.valueOf(dbValue);

		if(filterValue instanceof String){
			String filtStrValue = (String) filterValue;
			if(filtStrValue.startsWith("$zizera.app.") && ZizeraApplication.getAppManifest().getExclude()==null){
				return true;
			}
		}
		else if(filterValue instanceof JSONArray){
			try {
				JSONArray exarray = (JSONArray) filterValue;
				for(int i = 0;i<exarray.length();i++){
					String val = exarray.getString(i);
					// Exact match: "abc" is rejected only by an equal entry.
					if(val.equals(dbStrValue)){
						return false;
					}
				}
			} catch (JSONException e) {
				return false;
			}
		}
		return true;
	}
}

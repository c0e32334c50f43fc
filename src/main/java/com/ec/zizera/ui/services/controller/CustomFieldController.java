/*
 * Rewrites a JSON array response entry by entry, using the "customFields" and "customFilters"
 * options. Each entry runs through the custom field handlers in list order, and each handler
 * receives the previous handler's result. The entry then goes through the filter from
 * FilterFactory, and entries that the filter turns into null are left out. The input string comes
 * back unchanged when neither option is present.
 */
package com.ec.zizera.ui.services.controller;

import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.customfilters.FilterFactory;
import com.ec.zizera.ui.services.controller.handler.CustomFieldFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldController {

	public static final String CUSTOM_FIELDS  		= "customFields";
	public static final String CUSTOM_FIELD_TYPE 	= "type";
	public static final String CUSTOM_FILTERS		= "customFilters";
	
	public static String transform(JSONObject option, String response) throws ZException {

		JSONArray customFields 	= null;
		JSONArray responseArr 	= null;
		JSONObject filter 		= null;
		try {

			if(option.has(CUSTOM_FIELDS)){
				customFields = option.getJSONArray(CUSTOM_FIELDS);
			}
			if(option.has(CUSTOM_FILTERS)){
				filter = option.getJSONObject(CUSTOM_FILTERS);
			}
			
			if(customFields==null && filter==null){
				return response;
			}
			responseArr = new JSONArray();

			// A response that is not an array, or any element that is not an object, throws here
			// and jumps to the outer catch, which returns the input as is.
			JSONArray respositories = new JSONArray(response);

			for (int i = 0; i < respositories.length(); i++) {

				JSONObject jsonEntry = respositories.getJSONObject(i);

				if(customFields!=null){
				for (int j = 0; j < customFields.length(); j++) {
					// A field option without a "type" string is logged and skipped, while later
					// fields still run on the same entry.
					try{

						JSONObject addedFieldOptions = customFields.getJSONObject(j);

						String customFieldHandlerType = null;

						customFieldHandlerType = addedFieldOptions.getString(CUSTOM_FIELD_TYPE);

						Compute h = CustomFieldFactory.getCustomFieldHandler(customFieldHandlerType);
						
						if(h==null){
							Logger.error("Handler is not available for type "+customFieldHandlerType);
							continue;
						}
						JSONObject computedResponse = h.compute(addedFieldOptions,jsonEntry);

						Logger.log("computedResponse = "+computedResponse);
						jsonEntry = computedResponse;

					}catch(JSONException e){
						Logger.error("Invalid format for custom field options",e);
					}
				}
				}
				
				if(filter!=null){
					// Example: for [{"id":1},{"id":2}] with a filter that returns null for the
					// second entry, the result is [{"id":1}].
					jsonEntry = FilterFactory.getFilter().filter(filter, jsonEntry);
				}
				
				if(jsonEntry!=null){				
					responseArr.put(jsonEntry);
				
				}
			}
		} catch (JSONException e) {
			Logger.error("Invalid format of response",e);
			return response;
		}
		
		return responseArr.toString();
	}



}

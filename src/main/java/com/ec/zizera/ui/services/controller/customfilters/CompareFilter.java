/*
 * Checks one entry against a filter spec that maps a field name to {operator: value}. The entry is
 * kept only if every known operator accepts the entry's value for that field.
 */
package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.Filter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class CompareFilter implements Filter {
	
	
	private static HashMap<String, Compare> OPERATOR_MAP = new HashMap<String, Compare>() {
		{
			put("lte", new LteFilter());
			put("gte", new GteFilter());
			put("ne", new NotInFilter());
		}
	};
	
	
	/**
	 * The first argument is the spec and the second is the entry, which is itself returned on
	 * success. For example, spec {"end":{"gte":"$zizera.app.time$"}} tests the entry's "end" with
	 * GteFilter.
	 */
	@Override
	public JSONObject filter(JSONObject DbObj, JSONObject filter) {
		Iterator<String> filter_Itr = DbObj.keys();
		while (filter_Itr.hasNext()) {
			String filterKey = filter_Itr.next();
			
			try {

				JSONObject filterOp = DbObj.getJSONObject(filterKey);

				Iterator<String> filterOp_Itr = filterOp.keys();
				while(filterOp_Itr.hasNext()){
					String filterOpKey = filterOp_Itr.next();
					try {
						Object dbValue = filter.get(filterKey);
						Object filterValue = filterOp.get(filterOpKey);

						Logger.log("Filter_ "+filterKey+","+filterOpKey+" , "+dbValue+" , "+filterValue);
						// Operators other than lte, gte and ne are skipped, and a field missing
						// from the entry throws and rejects the entry.
						if(OPERATOR_MAP.get(filterOpKey)!=null && !OPERATOR_MAP.get(filterOpKey).compare(dbValue, filterValue)){
							return null;
						}
					} catch (JSONException e) {
						Logger.error(e);
						return null;
					}

				}
			} catch (JSONException e) {
				Logger.error(e);
				return null;
			}
		}
		return filter;
	}
}

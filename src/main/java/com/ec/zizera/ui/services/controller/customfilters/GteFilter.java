/*
 * Rejects a value only when both values are strings, the filter is the "$zizera.app.time$" token
 * and TimeUtils.dateDifference of the value and the server date is negative; zero and every other
 * case pass.
 */
package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.util.TimeUtils;

public class  GteFilter implements Compare {


	@Override
	public boolean compare(Object dbValue, Object filterValue) {
		if(dbValue instanceof String && filterValue instanceof String){
			String dbStrValue 		= (String) dbValue;
			String filterStrValue 	= (String) filterValue;

			if(filterStrValue.equals("$zizera.app.time$")){

				long i = TimeUtils.dateDifference(dbStrValue,Settings.getServerDate());
				if(i<0){
					return false;
				}
			}
		}
		return true;
	}
}

/*
 * Stores the distance from the device's location to a coordinate pair in the controller data, as a
 * string under the field's id. The field definition names the latitude and longitude keys, the
 * units and the id. Bad numbers, an unknown device location or absent keys are logged, and the
 * data is returned without the id.
 */
package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.exceptions.ZLocationNotFoundException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.location.ZizeraLocationManager;
import com.ec.zizera.ui.services.controller.Compute;

import org.json.JSONException;
import org.json.JSONObject;

class ComputeDistance implements Compute {
	@Override
	public JSONObject compute(JSONObject fields, JSONObject controllerDataObject) throws ZException {
		String longitudeField = null;
		String latitudeField = null;
		String id = null;
		String units = null;
		try {
			// All four keys are needed; if any is absent, the locals stay null and the check below
			// returns early.
			if (fields.has("longitude-field") && fields.has("latitude-field") && fields.has("units") && fields.has("id")) {
				longitudeField = fields.getString("longitude-field");
				latitudeField = fields.getString("latitude-field");
				units = fields.getString("units");
				id = fields.getString("id");
			}
		} catch (JSONException e) {
			Logger.error(e);
		}
		// Only the two names are checked, because id and units are assigned together with them.
		if (latitudeField == null || longitudeField == null) {
			return controllerDataObject;
		}
		try {
			if (controllerDataObject.has(latitudeField) && controllerDataObject.has(longitudeField)) {
				double distance;
				try {
					// The distance from the device's location, in the given units.
					distance = ZizeraLocationManager.getInstance().calculateDistance(
							Double.parseDouble(controllerDataObject.getString(latitudeField)),
							Double.parseDouble(controllerDataObject.getString(longitudeField)), units);
				} catch (NumberFormatException e) {
					Logger.error("Invalid format for object", e);
					return controllerDataObject;
				} catch (ZLocationNotFoundException e) {
					Logger.error("Device location not known", e);
					return controllerDataObject;
				}
				// The distance is written as text, so 12.5 is stored as "12.5".
				controllerDataObject.put(id, Double.toString(distance));
			} else {
				Logger.error("response object does not have field " + latitudeField + " , " + longitudeField);
			}

		} catch (JSONException e) {
			Logger.error("response have invalid format", e);
		}

		return controllerDataObject;

	}

}

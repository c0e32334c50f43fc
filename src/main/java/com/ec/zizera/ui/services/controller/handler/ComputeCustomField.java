/*
 * Builds a thumbnail URL for a field whose id is thumbUrl by following dotted paths from the field
 * definition into the controller data, then stores the joined string under that id.
 */
package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.Compute;

import de.greenrobot.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ComputeCustomField implements Compute {

	@Override
	public JSONObject compute(JSONObject fields, JSONObject controllerDataObject) throws ZException {
		try {
			if (fields.has("id") && fields.getString("id").equalsIgnoreCase("thumbUrl")) {
				String basePath = fields.getString("base_path-field");
				String coverPage = fields.getString("cover_page-field");
				String key = fields.getString("id");
				// The base path splits on dots: segment 0 names an object in the data and segment
				// 1 a key in it.
				JSONObject obj = controllerDataObject.getJSONObject(StringUtils.fastSplit(basePath, '.')[0]);
				String basePathVal = obj.getString(StringUtils.fastSplit(basePath, '.')[1]);
				// The cover path is read inside that same object, using segments 1 and 2; its
				// segment 0 is ignored.
				obj = obj.getJSONObject(StringUtils.fastSplit(coverPage, '.')[1]);
				String coverPageVal = obj.getString(StringUtils.fastSplit(coverPage, '.')[2]);
				// Without the placeholder, the version and .jpg are appended, so "cover_" becomes
				// "cover_" plus version plus ".jpg".
				if (coverPageVal.contains("$rpc.asset_dimensions.name$")) {
					coverPageVal = coverPageVal.replace("$rpc.asset_dimensions.name$", Settings.getThumbVersion());
				} else {
					coverPageVal = coverPageVal + Settings.getThumbVersion() + ".jpg";
				}
				controllerDataObject.put(key, basePathVal + coverPageVal);	
			}
		} catch (JSONException e) {
			// The put is the last step, so a failure here returns the data unchanged.
			Logger.error(e);
		}
		return controllerDataObject;
	}

}

package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The method has a no-op default, so a subclass overrides it only when it needs page changes.
 */
public abstract class ZizeraPageChangeListener {

	/**
	 * Called whenever the publication page changes.
	 * @param pageInfo information about the current page
	 */
	public void onPageChanged(JSONObject pageInfo) {
		
	}
}

package com.ec.zizera.share;

import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONObject;

/**
 * Base for share targets. shareTo here does nothing, so a subclass that does not override it never
 * calls the callback.
 */
public abstract class ShareProvider {

	/**
	 * Share content to selected Social Media.
	 * 
	 * @param platform
	 *            Selected Social Media in where to share the content.
	 * @param options
	 *            Options defining the content.
	 * @param message
	 *            Assigned message, shown on Social Media if applicable.
	 * @param callback
	 *            Callback object to notify the result.
	 */
	public void shareTo(String platform, JSONObject options, String message,
			DefaultServiceCallback callback) {
	}

}

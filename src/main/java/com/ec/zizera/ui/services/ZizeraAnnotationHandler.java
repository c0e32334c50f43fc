/*
 * Base for handlers given an annotation value and options; the default ignores both.
 */
package com.ec.zizera.ui.services;

import org.json.JSONObject;

public abstract class ZizeraAnnotationHandler {
	public void handle(String value, JSONObject options) {

	}
}

package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.ui.services.controller.Compute;

public class CustomFieldFactory {
	
	public static final String CUSTOM_FIELD_TYPE_SUBSTITUTE = "substitute";
	public static final String CUSTOM_FIELD_TYPE_DISTANCE = "geolocation:distance";
	public static final String CUSTOM_FIELD_TYPE_TRANSLATION = "translation";
	public static final String CUSTOM_FIELD_TYPE_DYNAMIC = "dynamic";
	
	/**
	 * If you want to add any custom field next time , please make entry of it in this factory. 
	 * Every implemented type of Compute interface is registered against a type of field .
	 */
	public static Compute getCustomFieldHandler(String type) {
		// A null type throws NullPointerException here.
		if (type.equals(CUSTOM_FIELD_TYPE_DISTANCE)) {
			return new ComputeDistance();
		} else if (type.equals(CUSTOM_FIELD_TYPE_SUBSTITUTE)) {
			// Substitute yields null just like an unknown type, so callers must check for null.
			return null;
		} else if (type.equals(CUSTOM_FIELD_TYPE_TRANSLATION)) {
			return new TranslateVariables();
		} else if (type.equals(CUSTOM_FIELD_TYPE_DYNAMIC)) {
			// Each call returns a new handler; the dynamic handler acts only on the "thumbUrl" id.
			return new ComputeCustomField();
		}
		return null;
	}	
}

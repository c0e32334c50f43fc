package com.ec.zizera.ui.services.controller;

import com.ec.zizera.exceptions.ZException;

import org.json.JSONObject;

/**
 * Handler of one custom field type: adds a computed field to a response entry.
 */
public interface Compute {

    /**
     * @param fields the custom field definition (type, id and the type's own keys)
     * @param entry  the response entry to compute the field for
     * @return the entry with the field added, or unchanged when it cannot be computed
     */
    JSONObject compute(JSONObject fields, JSONObject entry) throws ZException;

}

package com.ec.zizera.ui.services.controller;

import org.json.JSONObject;

/**
 * Applies the customFilters of a request to one response entry.
 */
public interface Filter {

    /**
     * @param filter the filter spec, {field: {operator: value}}
     * @param entry  the response entry to check
     * @return the entry when it passes, or null to drop it
     */
    JSONObject filter(JSONObject filter, JSONObject entry);

}

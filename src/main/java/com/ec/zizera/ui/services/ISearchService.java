package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The "search" service reached from the page through the JS interface.
 */
public interface ISearchService {

    void query(JSONObject selector, DefaultServiceCallback callBack);

    void query(JSONObject selector, JSONObject options, DefaultServiceCallback callBack);

}

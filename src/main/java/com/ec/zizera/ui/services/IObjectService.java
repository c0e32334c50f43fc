package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * Create, read, update, delete and find on the objects of one model in a store.
 */
public interface IObjectService {

    void create(JSONObject object, IServiceCallBack callback);

    void get(Object key, IServiceCallBack callback);

    void save(JSONObject object, IServiceCallBack callback);

    void remove(JSONObject object, IServiceCallBack callback);

    /**
     * @param query  the query, or null for every object
     * @param fields options such as select, customFields and customFilters; may be null
     */
    void find(JSONObject query, JSONObject fields, IServiceCallBack callback);

}

/*
 * Declares the resource operations a page can call natively: read a resource or its content,
 * remove it, download one resource or one or more resource sets, and set an expiry. Every method
 * answers through a DefaultServiceCallback.
 */
package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The "resources" service reached from the page through the JS interface.
 */
public interface IResourceService {

    void get(String resource, JSONObject options, DefaultServiceCallback callback);

    void remove(String resource, DefaultServiceCallback callback);

    void getContent(String resource, JSONObject options, DefaultServiceCallback callback);

    void downloadResourceSet(JSONObject resourceSet, DefaultServiceCallback callback);

    void downloadResourceSets(JSONObject resourceSet, DefaultServiceCallback callback);

    void setExpiry(String resource, JSONObject data, DefaultServiceCallback callback);

    void download(String resource, JSONObject options, DefaultServiceCallback callback);

}

package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The "layers" service reached from the page through the JS interface.
 */
public interface ILayerService {

    void create(String clientName, JSONObject layerJson, DefaultServiceCallback callback);

    void hide(String clientName, DefaultServiceCallback callback);

    void remove(String clientName, DefaultServiceCallback callback);

    void show(String clientName, DefaultServiceCallback callback);

}

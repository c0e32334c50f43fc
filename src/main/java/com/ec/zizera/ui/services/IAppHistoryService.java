package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The "history" service reached from the page through the JS interface.
 */
public interface IAppHistoryService {

    void back();

    void forward();

    void go(int relativeIndex);

    void pushState(String data);

    void pushState(String data, String title);

    void pushState(JSONObject data, String title);

    void pushState(JSONObject data, String title, String url);

    void replaceState(String data, String title, String url);

}

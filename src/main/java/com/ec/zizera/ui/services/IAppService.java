/*
 * Declares the app-level operations a page can call natively: page progress, user preferences,
 * native event listeners, state changes, translations, device, build and region info, notification
 * tasks, sharing and screen orientation. Every method except the three notification-task methods
 * reports back through a DefaultServiceCallback.
 */
package com.ec.zizera.ui.services;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "app" service reached from the page through the JS interface. Results go back through the
 * DefaultServiceCallback.
 */
public interface IAppService {

    void setPageProgressUpdate(String progress, DefaultServiceCallback callback);

    void setUserPreference(String key, String value, DefaultServiceCallback callback);

    void setUserPreference(JSONObject object, DefaultServiceCallback callback);

    void getUserPreference(String key, DefaultServiceCallback callback);

    void getUserPreferences(JSONArray jsonArray, DefaultServiceCallback callback);

    void getUserPreferences(JSONObject obj, DefaultServiceCallback callback);

    /**
     * Registering, removing and raising native events are all keyed by the event name string.
     */
    void addNativeEventListener(String event, DefaultServiceCallback callback);

    void removeNativeEventListener(String event, DefaultServiceCallback callback);

    void raiseNativeEvent(String event, JSONObject eventParams, DefaultServiceCallback callback);

    void changeState(String stateKey, DefaultServiceCallback callback);

    void changeState(String key, JSONObject paraObj, DefaultServiceCallback callback);

    void finishState(String key, DefaultServiceCallback callback);

    /**
     * Translations can be looked up by key alone, by category and key, or in bulk from a JSON
     * array.
     */
    void getTranslation(String translationKey, DefaultServiceCallback callback);

    void getTranslation(String category, String key, DefaultServiceCallback callback);

    void getTranslations(JSONArray jArray, DefaultServiceCallback callback);

    void getDeviceConfig(DefaultServiceCallback callback);

    /**
     * These three take only a task string and no callback, so the page gets no result or error
     * from them.
     */
    void addToNotify(String task);

    void removeNotifications(String task);

    void editNotifications(String task);

    void share(String provider, JSONObject jObj, DefaultServiceCallback callback);

    void getProviders(JSONObject provider, DefaultServiceCallback callback);

    void setOrientation(String orientation, DefaultServiceCallback callback);

    void getBuildConfig(DefaultServiceCallback callback);

    void getDeviceRegion(DefaultServiceCallback callback);

}

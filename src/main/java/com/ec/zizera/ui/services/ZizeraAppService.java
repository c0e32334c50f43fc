/*
 * Implements the app service interface mostly by handing each request to a shared helper: user
 * preferences, the event dispatcher, the state handler, notifications, locale resources, sharing,
 * the application object and the location manager. Results go back through the
 * DefaultServiceCallback, via setData or onError, either directly here or from the helper that
 * receives the callback. Translations are read from a Locale built anew from the stored locale
 * code on every call. Notification requests arrive as JSON strings and are turned into
 * ZizeraNotification objects before they reach NotificationManager.
 */
package com.ec.zizera.ui.services;

import android.content.pm.ActivityInfo;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.JSEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.location.ZizeraLocationManager;
import com.ec.zizera.notification.NotificationManager;
import com.ec.zizera.notification.parsing.ZizeraNotification;
import com.ec.zizera.util.SystemUtils;

import de.greenrobot.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraAppService implements IAppService {

    StateHandler stateHandler;

    @Override
    public void setPageProgressUpdate(String progress, DefaultServiceCallback callback) {
        // The progress string is simply echoed back, and with a null callback the call does
        // nothing.
        if(callback!=null) callback.setData(progress);
    }

    @Override
    public void setUserPreference(String key, String value,
                                  DefaultServiceCallback callback) {
        UserPreferences.set(key,value);
        // The reply is true right after the set, and the callback must be non-null here, unlike in
        // setPageProgressUpdate.
        callback.setData(true);
    }

    @Override
    public void setUserPreference(JSONObject object,
                                  DefaultServiceCallback callback) {
        // The callback goes to UserPreferences, which gives the reply; this method sends none
        // itself.
        UserPreferences.set(object, callback, true);
    }

    @Override
    public void getUserPreference(String key, DefaultServiceCallback callback) {
        UserPreferences.get(key, callback);
    }

    @Override
    public void getUserPreferences(JSONArray jsonArray, DefaultServiceCallback callback) {
        UserPreferences.get(jsonArray, callback);
    }

    @Override
    public void getUserPreferences(JSONObject obj, DefaultServiceCallback callback) {
        UserPreferences.get(obj, callback);
    }


    @Override
    public void addNativeEventListener(String event, DefaultServiceCallback callback) {
        // Registration is itself an event: a JSEvent holding the callback goes through the
        // dispatcher, while removal sends a JSEvent with the name alone.
        AppEventDispatcher.notify(new JSEvent(event, callback));
    }

    @Override
    public void removeNativeEventListener(String event, DefaultServiceCallback callback) {
        AppEventDispatcher.notify(new JSEvent(event));
        // Removal is confirmed with true as soon as the event is sent, whatever the dispatcher did
        // with it.
        callback.setData(true);
    }

    @Override
    public void raiseNativeEvent(String event, JSONObject eventParams, DefaultServiceCallback callback) {
        AppEventDispatcher.notify(new ApplicationEvent(event, eventParams));
    }

    @Override
    public void changeState(String stateKey, DefaultServiceCallback callback) {
        Logger.log("changeState_key:" + stateKey);
        // State changes run in the StateHandler singleton, which receives the callback.
        StateHandler.getInstance().changeState(stateKey, callback);
    }

    @Override
    public void changeState(String key, JSONObject paraObj, DefaultServiceCallback callback) {
        Logger.log("changeState_key:" + key + " , " + paraObj);
        StateHandler.getInstance().changeState(key, paraObj, callback);
    }

    @Override
    public void finishState(String key, DefaultServiceCallback callback) {
        Logger.log("changeState_key:" + key);
        StateHandler.getInstance().changeState(key, callback);
    }

    @Override
    public void getTranslation(String translationKey, DefaultServiceCallback callback) {
        JSONObject jObject = new JSONObject();
        // A dotted key such as "menu.title" splits into category "menu" and key "title" and
        // returns just that entry, while any other key returns the whole category object. With a
        // null callback even a dotted key takes the else branch, where nothing is sent.
        if (translationKey.contains(".") && callback != null) {
            String[] key = StringUtils.fastSplit(translationKey, '.');
            getTranslation(key[0], key.length >= 0 ? key[1] : null, callback);
        } else {
            try {
                // If building the Locale or reading the category throws, jObject stays the empty
                // object it started as.
                Locale locale = new Locale(UserPreferences.getLocaleCode(true));
                jObject = locale.getCategoryObject(translationKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both a null result and an empty category are reported through onError with the
            // default code; the message is "{}" for an empty object and "" for null.
            if (jObject != null && jObject.length() > 0 && callback != null) {
                callback.setData(jObject);
            } else if (callback != null) {
                callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), jObject !=null ? jObject.toString() : "");
            }
        }
    }

    @Deprecated
    public void getString(String translationKey, DefaultServiceCallback callback) {
        try {
            String category = null;
            String key = null;
            // Only a dotted key fills category and key. Any other key gets only an error.
            if (translationKey.contains(".") && callback != null) {
                String[] keys = StringUtils.fastSplit(translationKey, '.');
                category = keys[0];
                key = keys.length >= 0 ? keys[1] : null;
            } else {
                callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                return;
            }
            // A fresh instance gives the same result as this one, since getTranslation reads no
            // instance fields.
            new ZizeraAppService().getTranslation(category, key, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDeviceConfig(DefaultServiceCallback callback) {
        JSONObject deviceConfig = SystemUtils.getDeviceSettingsAsJson();
        Logger.log("getDeviceConfig:" + deviceConfig.toString());
        // The settings go back as JSON text, not as a JSONObject.
        callback.setData(deviceConfig.toString());
    }

    @Override
    public void addToNotify(String task) {
        Logger.log("addToNotify_addToNotify:" + task);
        try {
            // The task must be the JSON text of one notification; malformed text is logged and
            // nothing is added.
            NotificationManager.getInstance().addNotification(toNotification(task));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    @Override
    public void removeNotifications(String task) {
        Logger.log("removeNotification:" + task);
        // Removal passes the raw task string without parsing it, unlike add and edit.
        NotificationManager.getInstance().removeNotification(task);
    }

    @Override
    public void editNotifications(String task) {
        Logger.log("editNotifications:" + task);
        try {
            // Editing parses the task exactly as addToNotify does, so the same JSON is expected.
            NotificationManager.getInstance().editNotifications(toNotification(task));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * The task is one notification, read as the content's notifications feed is, in the user's locale.
     */
    private static ZizeraNotification toNotification(String task) throws JSONException {
        return new ZizeraNotification(new JSONObject(task), UserPreferences.getLocaleCode(false));
    }

    public void setLocale(String countryCode, String language, DefaultServiceCallback callback) {
        Logger.log("setLocale_countryCode:" + countryCode);
        Logger.log("setLocale_languageCode:" + language);
        // Language comes first in the ResourceLoader constructor, then country; the loader becomes
        // the default and receives the callback.
        ResourceLoader.setDefault(new ResourceLoader(language, countryCode), callback);
    }


    /**
     * To load list the localeized text
     */
    @Override
    public void getTranslations(JSONArray jArray,
                                final DefaultServiceCallback callback) {

        // If building or loading the Locale throws, the exception is logged and onError is called.
        try {
            Locale locale = new Locale(UserPreferences.getLocaleCode(true));
            // On success no reply is sent here; the callback is passed on to Locale.load.
            locale.load(jArray, callback);
        } catch (Exception e) {
            Logger.error(e);
            if (callback != null) callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        }
    }

    /**
     * To load the category specific localeized text
     */
    @Override
    public void getTranslation(String category, String key, DefaultServiceCallback callback) {
        Logger.log("getTranslation_translationKey:" + key);
        // The reply holds only the requested pair: for category "menu" holding
        // {"title":"Home","back":"Back"} and key "title" it is {"title":"Home"}.
        JSONObject jObject = new JSONObject();
        try {
            Locale locale = new Locale(UserPreferences.getLocaleCode(true));
            JSONObject categoryJObj = locale.getCategoryObject(category);
            // A missing category or key leaves jObject empty, which turns into an error below.
            if (categoryJObj != null && categoryJObj.has(key)) {
                jObject.put(key, categoryJObj.getString(key));
                Logger.log("getTranslation_jObject:" + jObject.toString());
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // On failure the message is the empty object's text, "{}".
        if (jObject.length() > 0 && callback != null) {
            callback.setData(jObject);
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), jObject.toString());
        }
    }

    @Override
    public void share(String provider, JSONObject jObj, DefaultServiceCallback callback) {
        Logger.log("Share_" + jObj.toString());
        // The share service does the work; the first argument is always null from this path.
        ZizeraServices.getShareService().shareTo(null, jObj, provider, callback);
    }

    @Override
    public void getProviders(JSONObject provider, DefaultServiceCallback callback) {
        Logger.log("Share_ getting providers");
        callback.setData(ZizeraApplication.getAppManifest().getProviders());
    }

    @Override
    public void setOrientation(String orientation, DefaultServiceCallback callback) {
        // Matching ignores case; any other value, including an empty string, sets the orientation
        // to unspecified, and a null value throws NullPointerException.
        if (orientation.equalsIgnoreCase("landscape")) {
            ZizeraApplication.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equalsIgnoreCase("portrait")) {
            ZizeraApplication.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ZizeraApplication.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void getBuildConfig(DefaultServiceCallback callback) {
        JSONObject buildConfig = ZizeraApp.BuildConfig.getAsJson();
        Logger.log("getBuildConfig:" + buildConfig.toString());
        callback.setData(buildConfig.toString());
    }

    @Override
    public void getDeviceRegion(DefaultServiceCallback callback) {
        // The location manager receives the callback for the region code.
        ZizeraLocationManager.getInstance().getRegionCode(callback);
    }

}

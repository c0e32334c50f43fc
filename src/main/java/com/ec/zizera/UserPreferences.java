/*
 * Changes to user preferences flow through here: single values, JSON payloads and visited locales
 * are kept in the "user_preferences" store, read back with defaults, and announced as
 * "app.preference.change" events. A locale change that is allowed is routed through setAppLocale,
 * which builds mLocale and mRegion, refuses an unvisited locale while offline, and runs a
 * background translation job. On success it stores the payload through the private set and then
 * writes the "zizera.page.register" script through writeLocaleRegions. mLocale and mRegion are
 * static and shared by every path, and each entry point clears them first.
 */
package com.ec.zizera;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.DynamicScriptCreation;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.DownloadDynamicPages;
import com.ec.zizera.internal.jobs.LoadTranslationJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.ui.services.RemoteObjectService;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To read and modify user preferences, including the app locale and region.
 */
public class UserPreferences {
    /**
     * REGION and LOCALE are plain preference keys, and REGION is also the key writeLocaleRegions
     * and updateConfigSettings nest the region object under. LOCALE_ID and REGION_ID are the keys
     * a payload must carry to be treated as a locale or region change.
     */
    public static final String REGION = "region";
    public static final String LOCALE = "locale";
    public static final String LOCALE_ID = "app.localeId";
    public static final String REGION_ID = "app.regionId";


    /**
     * Shared static state that set and setAppLocale clear. The nested callback in setAppLocale
     * uses copies taken before the translation job starts, so a call that lands in between
     * does not change what writeLocaleRegions receives.
     */
    private static JSONObject mLocale;
    private static JSONObject mRegion;
    /**
     * Preference key for a string set of locale codes. visited() adds to it after a locale payload
     * is stored, and setAppLocale reads it to decide whether switching to that locale needs the
     * network.
     */
    private static final String KEY_VISITED = "visited";//visited locales


    /**
     * The instance initializer runs when the class is initialized, so the LOCALE default is
     * whatever ZizeraApp.sDefaultLocaleId holds at that moment. The get methods fall back to this
     * map, and then to "", when a key was never stored.
     */
    public static HashMap<String, String> default_preferences = new HashMap<String, String>() {{
        put(LOCALE, ZizeraApp.sDefaultLocaleId);
    }};
    /**
     * To store user preference, all the values are stored into preference xml file.
     *
     * @param name
     * @param value
     */
    public static void set(String name, String value) {
        // Both shared objects are cleared up front, so a locale built by an earlier call never
        // leaks into this one.
        mLocale = null;
        mRegion = null;

        Logger.log("UserPrefs_ setting user preference 1 : " + name + " , " + value);


        // Either spelling of the locale key, compared without case, counts as a locale change. For
        // value "de" this builds {"id":"de"} for the resource loader below.
        if ((name.equalsIgnoreCase(LOCALE_ID) || name.equalsIgnoreCase(LOCALE)) && mLocale == null) {

            try {
                mLocale = new JSONObject().put(LOCALE_KEYS.ID, value);
            } catch (JSONException e) {
                // If the locale object cannot be built, the call ends here, before anything is
                // stored or any event is sent.
                return;
            }

        }

        Logger.log("UserPrefs_ coming here in setting prefs + " + name + "," + value);

        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // The ZizeraPreferences construction naming the store comes before each static get or put
        // in this class. Here it is followed by a write of the raw string under the name as given.
        ZizeraPreferences.put(name, value);


        if (name.equalsIgnoreCase(LOCALE_ID) || name.equalsIgnoreCase(LOCALE)) {
            // The default resource loader switches only after the value is stored. For value "de"
            // it becomes ResourceLoader.getInstance("de").
            ResourceLoader.setDefault(ResourceLoader.getInstance(getLocaleCode(mLocale, false)));

        }

        try {

            // Listeners receive a one-key object, for example {"locale":"de"}. A failure here is
            // only logged, so the stored value stays.
            JSONObject data = new JSONObject().put(name, value);
            AppEventDispatcher.notify(new ApplicationEvent("app.preference.change", data));

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Stores the given preferences. When the payload carries a locale id and changing it is allowed,
     * the locale and region are validated first.
     *
     * @param data
     * @param serviceCallBack
     */
    public static void set(JSONObject data, final IServiceCallBack serviceCallBack, boolean canChangeRegionLocale) {

        // The locale path is taken only when the payload has a locale id and the caller allows the
        // change. Otherwise every key is stored as is through the private set.
        if (hasAppLocalePreference(data) && canChangeRegionLocale) {
            setAppLocale(data, serviceCallBack, canChangeRegionLocale);
            return;
        }

        set(data, serviceCallBack);
    }

    private static boolean hasAppLocalePreference(JSONObject data) {
        // The result depends only on LOCALE_ID, so {"app.localeId":"fr"} alone counts as a locale
        // change while {"app.regionId":"us"} alone does not.
        return ((data.has(LOCALE_ID) && data.has(REGION_ID)) || data.has(LOCALE_ID));
    }

    private static void setAppLocale(final JSONObject data, final IServiceCallBack serviceCallBack, boolean canChangeRegionLocale) {

        Logger.log("UserPrefs_ setting user preference 2: " + data + " , " + NetworkManager.isNetworkAvailable());

        mLocale = null;
        mRegion = null;
        String localeId;
        String regionId;

        // With the flag false or no locale id, this falls through to storing the payload directly,
        // as the public overload does.
        if (!canChangeRegionLocale || !hasAppLocalePreference(data)) {
            set(data, serviceCallBack);
            return;

        } else {


            try {
                localeId = data.getString(LOCALE_ID);

                try {
                    mLocale = new JSONObject().put(LOCALE_KEYS.ID, localeId);

                    // A locale already in the visited set may be switched to offline. A new one
                    // needs a connection and no offline mode, or the caller gets NO_NETWORK with
                    // the localized no-internet message and nothing is stored.
                    if (!isVisited(getLocaleCode(mLocale, false)) && (!NetworkManager.isNetworkAvailable() || AppManager.isOfflineMode())) {
                        serviceCallBack.onError(ERRORCODE.NO_NETWORK.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));
                        return;

                    }
                } catch (JSONException e) {
                    Logger.error("Invalud format of locale ", e);
                    if (serviceCallBack != null) {
                        serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format for locale");
                    }
                    return;
                }

                // getString throws when REGION_ID is absent, which lands in the outer catch. On
                // this path a region id is therefore required even though hasAppLocalePreference
                // accepts a locale id alone.
                regionId = data.getString(REGION_ID);
                try {
                    mRegion = new JSONObject().put(REGION_KEYS.ID, regionId);
                } catch (JSONException e) {
                    Logger.error("Invalud format of region ", e);
                    if (serviceCallBack != null) {
                        serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format for region");
                    }
                    return;
                }

                // These locals hold the objects built for this call. The static fields can be
                // cleared by another call before the asynchronous callbacks below run.
                final JSONObject regionForScript = mRegion;
                final JSONObject localeForScript = mLocale;

                // Storing happens only after the translation job reports success, so a failed
                // download leaves the old locale and region in place and forwards the job's error
                // code and message.
                validateLocale(new IServiceCallBack() {
                    @Override
                    public void setData(Object response) {

                        // Passing false sends this to the private set, which writes the keys and
                        // marks the locale visited. Only its success then triggers the script
                        // write.
                        UserPreferences.set(data, new IServiceCallBack() {
                            @Override
                            public void setData(@NonNull Object data) {

                                // The region and locale are the copies captured before the
                                // translation job started.
                                UserPreferences.writeLocaleRegions(serviceCallBack, regionForScript, localeForScript);
                            }

                            @Override
                            public void onError(int code, String errorMsg) {
                                if (serviceCallBack != null) {
                                    serviceCallBack.onError(code, errorMsg);
                                }

                            }
                        }, false);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if (serviceCallBack != null) {
                            serviceCallBack.onError(code, errorMsg);
                        }
                    }
                }, mLocale, mRegion);


            } catch (JSONException e) {
                //locale or region key missing from the payload
                if (serviceCallBack != null) {
                    // Reached when a locale id or region id key is missing or not readable as a
                    // string, and reported with an empty message.
                    serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                }

            }


        }


    }

    /**
     * Both are optional, region/locale can be changed separately
     *
     * @param data
     * @param serviceCallBack
     */
    private static void set(JSONObject data, final IServiceCallBack serviceCallBack) {

        if (hasAppLocalePreference(data)) {
            // On the deferred path from setAppLocale, mLocale is normally still set. It is rebuilt
            // from the payload only when another call has cleared it in the meantime.
            if(mLocale == null){
                try {

                    if (mLocale == null) {
                        mLocale = new JSONObject().put(LOCALE_KEYS.ID, data.getString(LOCALE_ID));
                    }


                } catch (JSONException e) {
                    if(serviceCallBack!=null){
                        serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"Invalid format");
                    }
                    return;

                }
            }
        }


        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        try {

            if (hasAppLocalePreference(data)) {
                // The locale is marked visited before its keys are written. A later write failure
                // therefore still leaves it in the visited set.
                visited(getLocaleCode(mLocale, false));
            }

            JSONObject replaceData = data;

            Iterator<String> iter = replaceData.keys();
            String key;
            while (iter.hasNext()) {
                key = iter.next();
                Logger.log("Adding key===>" + key);
                Object keyValue = replaceData.get(key);
                Logger.log("Adding key Value ===>" + key + "------" + keyValue);
                // Values are stored with their JSON types, not converted to strings. If reading a
                // key fails partway, the earlier keys stay written, the caller gets onError, and
                // no event is sent.
                ZizeraPreferences.put(key, keyValue);


            }
            // The resource loader reads the stored locale, so it switches once the keys are written.
            if (hasAppLocalePreference(data)) {
                // getLocaleCode is called without fallback, so the loader follows the plain locale
                // id.
                ResourceLoader.setDefault(ResourceLoader.getInstance(getLocaleCode(mLocale, false)));
            }
            AppEventDispatcher.notify(new ApplicationEvent("app.preference.change", data));


        } catch (JSONException e) {
            if(serviceCallBack!=null){
                serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"");
            }

            return;

        }

        if (serviceCallBack != null) {
            // Success is reported with true only after every key is stored and the event is sent,
            // and only when a callback was given.
            serviceCallBack.setData(true);
        }
    }


    /**
     * To get user preferences, all the values are get from preference xml file.
     *
     * @param key
     */
    public static void get(String key, IServiceCallBack callBack) {
        String keyVal = get(key);
        // A stored empty string cannot be told apart from a missing key here: both go to onError.
        if (keyVal.equals("")) {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        } else {

            callBack.setData(Utils.getStringInJSFormat(keyVal));
        }

    }

    public static String get(String key) {

        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // For LOCALE the default is the app's default locale id, and for any other unstored key it
        // is "".
        return ZizeraPreferences.get(key,
                (default_preferences.containsKey(key) ? default_preferences.get(key) : ""));

    }

    public static void get(JSONObject key, IServiceCallBack callBack) {

        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

        JSONObject _value = new JSONObject();
        try {
            Iterator<?> iter = key.keys();
            while (iter.hasNext()) {
                String objectKey = (String) iter.next();
                // Each value in the request object serves as the default for its own key. For
                // example, {"theme":"dark"} returns the stored theme or "dark".
                Object keyValue = ZizeraPreferences.get(objectKey, key.get(objectKey));
                Logger.log("get User Preference key value ===>" + keyValue);
                _value.put(objectKey, keyValue);


            }

        } catch (Exception e) {
            // Any failure discards the values gathered so far, so the callback gets either a full
            // object or an error.
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            return;
        }

        callBack.setData(_value);
    }

    public static void get(JSONArray keys, IServiceCallBack callBack) {

        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        Logger.log("get User Preference length===>" + keys.length());
        JSONObject _value = new JSONObject();
        for (int count = 0; count < keys.length(); count++) {
            try {
                String key = keys.get(count).toString();
                Logger.log("get User Preference key ===>" + key);
                String keyValue = "";
                // Unlike the JSONObject overload, defaults come from default_preferences, and
                // missing keys map to "".
                keyValue = ZizeraPreferences.get(key, (default_preferences.containsKey(key) ? default_preferences.get(key) : ""));
                Logger.log("get User Preference key value ===>" + keyValue);
                _value.put(key, keyValue);


            } catch (JSONException e) {
                // The first failing entry ends the loop with onError, and setData is then never
                // called.
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                return;

            }
        }
        Logger.log("get User Preference key All Value ===>" + _value.toString());
        callBack.setData(_value);
    }


    public static JSONObject getLocale() {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // With no stored id this still returns an object, {"id":""}, not null.
        String value = ZizeraPreferences.get(LOCALE_ID, "");

        try {
            JSONObject data = new JSONObject();
            data.put(LOCALE_KEYS.ID, value);
            return data;

        } catch (JSONException e) {

            return null;
        }
    }

    public static String getLocaleId() {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get(LOCALE_ID, "");
    }


    /**
     * Returns the stored locale id; the fallback flag is currently ignored.
     *
     * @param canHaveFallbackId
     * @return
     */
    public static String getLocaleCode(boolean canHaveFallbackId) {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        final String value = ZizeraPreferences.get(LOCALE, "");

        return getLocaleId();

    }

    public static String getLocaleCode(JSONObject data, boolean canHaveFallbackId) {

        try {
            // The fallback id wins only when it is asked for and non-empty. For
            // {"id":"fr","fallback_id":"en"} this returns "en" with the flag true and "fr" with it
            // false. A null object returns "".
            if (canHaveFallbackId && data != null
                    && data.has(LOCALE_KEYS.FALLBACK_ID) && !data.getString(LOCALE_KEYS.FALLBACK_ID).equals("")) {
                return data.getString(LOCALE_KEYS.FALLBACK_ID);
            }
            if (data != null && data.has(LOCALE_KEYS.ID)) {
                return data.getString(LOCALE_KEYS.ID);
            }
            return "";
        } catch (JSONException e) {
            return "";
        }

    }

    public static JSONObject getRegion() {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        String value = ZizeraPreferences.get(REGION_ID, "");

        try {
            JSONObject data = new JSONObject();
            data.put(REGION_KEYS.ID, value);
            return data;

        } catch (JSONException e) {

            return null;
        }
    }

    public static String getRegionId() {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get(REGION_ID, "");
    }

    public static String getRegionCode() {
        return getRegionId();
    }

    public static String getRegionCode(JSONObject data) {

        try {
            if (data.has(REGION_KEYS.ID)) {
                return data.getString(REGION_KEYS.ID);
            }
            return "";
        } catch (JSONException e) {
            return "";
        }
    }


    private static void visited(String code) {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // This reads the set, adds the code and writes it back. Adding a code that is already
        // there leaves its contents unchanged.
        Set<String> set = ZizeraPreferences.get(KEY_VISITED, new HashSet<String>());
        set.add(code);
        ZizeraPreferences.put(KEY_VISITED, set);

    }

    public static boolean isVisited(String code) {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        Set<String> set = ZizeraPreferences.get(KEY_VISITED, new HashSet<String>());
        return set.contains(code);

    }

    public static Set<String> getVisistedLocales() {
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get(KEY_VISITED, new HashSet<String>());
    }

    /**
     * The region given here is the {"id":...} object built in setAppLocale, so
     * updateConfigSettings finds no config and returns {"region":{"id":"us"}} for id "us". That
     * payload is passed to createScriptFile.
     */
    private static void writeLocaleRegions(IServiceCallBack callBack, final JSONObject region, final JSONObject locale) {
        final JSONObject _locale = new JSONObject();
        try {
            JSONObject _data = new JSONObject();
            _data.put(LOCALE_KEYS.ID, UserPreferences.getLocaleCode(locale, false));
            _locale.put("where", _data);
        } catch (JSONException e) {
        }

        try {
            JSONObject _data = new JSONObject();
            _data.put(REGION, region);
            JSONObject pagePayload = UserPreferences.updateConfigSettings(_data);
            DynamicScriptCreation.createScriptFile("zizera.page.register", pagePayload);

            if (callBack != null) {
                // JSON failures above are swallowed silently. In that case the callback is never
                // called, and the caller waits with no result.
                callBack.setData(true);
            }
        } catch (JSONException e) {
        }

    }

    private static void getRegionSettngs(final IServiceCallBack serviceCallBack, final JSONObject region, final JSONObject locale) {
        RemoteObjectService remoteObjectService = new RemoteObjectService("region_settings", null,
                true);

        remoteObjectService.find(null, null, new IServiceCallBack() {
            @Override
            public void setData(Object data) {

                Logger.log("UserPrefs_ Region in cache " + mRegion);

                final JSONObject _locale = new JSONObject();
                try {
                    JSONObject _data = new JSONObject();
                    _data.put(LOCALE_KEYS.ID, UserPreferences.getLocaleCode(locale, false));
                    _locale.put("where", _data);
                } catch (JSONException e) {
                }
                try {
                    JSONObject _data = new JSONObject();
                    _data.put(REGION, region);
                    JSONObject pagePayload = UserPreferences.updateConfigSettings(_data);
                    DynamicScriptCreation.createScriptFile("zizera.page.register", pagePayload);
                } catch (JSONException e) {
                }

                serviceCallBack.setData("");

            }

            @Override
            public void onError(int code, String errorMsg) {
                serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");

            }
        });

    }

    /**
     * Updates feature flags in the region config: the video360 active flag by sdk version,
     * and the share providers disabled for China store builds.
     *
     * @param payload
     */
    private static JSONObject updateConfigSettings(JSONObject payload) {

        // The payload object is changed in place and returned. Any missing "features" or "share"
        // level, or a wrong type, throws and ends the updates at that point, keeping whatever was
        // already changed.
        try {
            if (payload.has(REGION) && payload.getJSONObject(REGION).has(REGION_KEYS.CONFIG)) {

                JSONObject featureJson = payload.getJSONObject(REGION).getJSONObject(REGION_KEYS.CONFIG).getJSONObject("features");

                // The flag is true when the device SDK level is at least Settings.VIDEO360_MINSDK
                // and false otherwise. It is set only when the features object already has the
                // video360 entry.
                if (featureJson.has(Settings.TAG_VIDEO360)) {
                    /*updates the video360 active flag based on min sdk.*/
                    if (SystemUtils.getSdkVersion() >= Settings.VIDEO360_MINSDK) {
                        featureJson.getJSONObject(Settings.TAG_VIDEO360).put("active", true);
                    } else {
                        featureJson.getJSONObject(Settings.TAG_VIDEO360).put("active", false);
                    }
                    /*adding feature object to config json.*/
                    payload.getJSONObject(REGION).getJSONObject(REGION_KEYS.CONFIG).put("features", featureJson);


                }

                //Disable social network apps for China build
                if (ZizeraApp.BuildConfig.isChinaStoreBuild) {

                    JSONObject shareObj = payload.getJSONObject(REGION).getJSONObject(REGION_KEYS.CONFIG).getJSONObject("features").getJSONObject("share");
                    JSONArray providersObj = shareObj.getJSONArray("providers");
                    // Each provider whose name is in Settings.disabledNetworks_China gets
                    // "enable": false. Providers not in that list keep their existing fields.
                    for (int i = 0; i < providersObj.length(); i++) {
                        //comparing the provider with the disabled providers list.
                        if (Settings.disabledNetworks_China.contains(providersObj.getJSONObject(i).getString("provider"))) {
                            //if present in the list, setting the value as false.
                            providersObj.getJSONObject(i).put("provider", providersObj.getJSONObject(i).getString("provider"));
                            providersObj.getJSONObject(i).put("enable", false);
                        }
                    }
                    //updating the provider object in config
                    payload.getJSONObject(REGION).getJSONObject(REGION_KEYS.CONFIG).getJSONObject("features").getJSONObject("share").put("providers", providersObj);
                }
            }
        } catch (Exception e) {
        }
        return payload;
    }



    private static void downloadDynamicPages(final IServiceCallBack serviceCallBack) {
        Logger.log("UserPrefs_ inside downloadDynamicPages 111");

        ZizeraJobManager.getDefaultJobManager().addJobInBackground(
                new DownloadDynamicPages(getRegionCode(mRegion), getLocaleCode(mLocale, false), serviceCallBack));

        Logger.log("UserPrefs_ inside downloadDynamicPages 222");

    }

    private static void downloadTranslation(final IServiceCallBack serviceCallBack, JSONObject locale, JSONObject region) {
        Logger.error("downloadTranslation locale:" + locale + ";region:" + region);
        // The translation job runs in the background through the default job manager. The given
        // callback receives the job's outcome.
        ZizeraJobManager.getDefaultJobManager().addJobInBackground(
                new LoadTranslationJob(locale, region, serviceCallBack, false));
    }

    private static void downloadNotification(final IServiceCallBack serviceCallBack, JSONObject locale, JSONObject region) {
    }

    private static void validateLocale(final IServiceCallBack serviceCallBack, JSONObject locale, JSONObject region) {


        // The job's result is replaced by "" on success, so callers only learn that translation
        // loading completed.
        downloadTranslation(new IServiceCallBack() {

            @Override
            public void setData(Object data) {
                serviceCallBack.setData("");
            }

            @Override
            public void onError(int code, String errorMsg) {

                serviceCallBack.onError(code, errorMsg);
            }
        }, locale, region);


    }


    /**
     * Downloads dynamic pages, then region settings, then translations.
     *
     * @param serviceCallBack
     * @param locale
     */
    @Deprecated
    private static void validateLocale_old(final IServiceCallBack serviceCallBack, final JSONObject locale, final JSONObject region) {


        downloadDynamicPages(new IServiceCallBack() {
            @Override
            public void setData(Object data) {

                getRegionSettngs(new IServiceCallBack() {

                    @Override
                    public void setData(final Object response) {

                        downloadTranslation(new IServiceCallBack() {

                            @Override
                            public void setData(Object data) {
                                serviceCallBack.setData(response);
                            }

                            @Override
                            public void onError(int code, String errorMsg) {

                                serviceCallBack.onError(code, errorMsg);
                            }
                        }, locale, region);

                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        serviceCallBack.onError(code, errorMsg);

                    }
                }, region, locale);

            }

            @Override
            public void onError(int code, String errorMsg) {
                if (serviceCallBack != null) {
                    serviceCallBack.onError(code, errorMsg);
                }

            }
        });


    }


    /**
     * Both ID constants are "id", so locale and region objects built in this class share the same
     * key shape.
     */
    public interface REGION_KEYS {
        String ID = "id";
        String CONFIG = "config";
        String NAME = "name";

    }

    public interface LOCALE_KEYS {
        String ID = "id";
        String FALLBACK_ID = "fallback_id";
        String NAME = "name";

    }




}

/*
 * Builds JavaScript text that sets zizera settings for the web layer and writes it to the path
 * from Settings.getAppGeneratedJSPath(). One overload wraps the given JSON in an appendSettings
 * call. The other saves the JSON to preferences and writes the settings block followed by a page
 * register call. Both are static synchronized, so the two writers of the shared file cannot run at
 * the same time.
 */
package com.ec.zizera.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicScriptCreation {
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    public static final String OPEN_BRACKET = "(";
    public static final String CLOSE_BRACKET = ");";
    public static final String CLOSE_BRACE_SEMI_COLOUN = "};";
    public static final String CLOSE_BRACE_COMMA = "},";
    public static final String COLOUN = ":";
    public static final String UPPER_COMMA = "'";
    public static final String APPEND_PAGE_SETTING = "pageSettings";
    public static final String APPEND_APP_SETTING = "appSettings";
    public static final String APPEND_PAGE_CONFIG_API = "zizera.page.register";
    public static final String APPEND_SETTING_API = "zizera.app.appendSettings";
    public static final String APPEND_PAGE_SETTING_ID = "publication";
    public static final String APPEND_IMAGE_VERSIONS_API = "zizera.settings.imageVersion";
    public static final String SCRIPT = "<script>";
    public static final String SCRIPT_CLOSE = "</script>";
    public static final String EQUAL = "=";

    private DynamicScriptCreation() {
        //necessary private constructor
    }


    /**
     * CREATE DYNAMIC SCRIPT FILE
     */
    public static synchronized void createScriptFile(JSONObject apiData) {

        // Example: apiData {"a":1} produces zizera.app.appendSettings({"a":1}); and the file is
        // overwritten with it.
        String value = String.format("%s%s%s%s", APPEND_SETTING_API, OPEN_BRACKET, apiData.toString(), CLOSE_BRACKET);
        Logger.log("DynamicScriptCreation::createScriptFile::withApiData:" + value);
        FileUtils.writeFile(value, Settings.getAppGeneratedJSPath());
    }

    public static synchronized void createScriptFile(@NonNull String apiPath, @NonNull JSONObject jsonObject) {


        String javaScriptText = null;
        // Saves this JSON under apiPath and reads back every saved entry, including ones from
        // earlier calls.
        Map<String, ?> dPrefAll = saveAndGetAllPreferences(apiPath, jsonObject);
        Logger.log("DynamicScriptCreation::createScriptFile::dPrefAll:" + dPrefAll);
        if (!dPrefAll.isEmpty()) {
            for (Map.Entry<String, ?> entry : dPrefAll.entrySet()) {
                String apiPathRegistered = entry.getKey();
                Object data = entry.getValue();
                Logger.log("DynamicScriptCreation::createScriptFile for api:" + apiPathRegistered + " and value::" + data.toString());
                if (data.toString() != null) {
                    // The text built here does not use the entry, so with a non-empty map it
                    // equals the else branch's text and the loop mainly logs.
                    javaScriptText = APPEND_PAGE_CONFIG_API + "({" + getPageSetting() + "," + getAppSettings() + "});";
                    Logger.log("DynamicScriptCreation::createScriptFile::Single Data:" + javaScriptText);

                }
            }
        } else {
            javaScriptText = APPEND_PAGE_CONFIG_API + "({" + getPageSetting() + "," + getAppSettings() + "});";
        }
        // Both createScriptFile overloads write to the same path; this one writes the settings
        // followed by the page register call.
        String withApiData = getZizeraConfig() + javaScriptText;
        Logger.log("DynamicScriptCreation::createScriptFile::withApiData:" + withApiData);
        FileUtils.writeFile(withApiData, Settings.getAppGeneratedJSPath());
    }

    private static String getZizeraConfig() {
        // The "||{}" keeps any zizera.settings object that already exists instead of replacing it.
        String zizeraSettings = "zizera.settings=zizera.settings||{};";
        zizeraSettings = zizeraSettings + "zizera.settings.publication={assetPath:'/', downloadOption: '" + AppConfig.DOWNLOAD_OPTION + "'};";
        zizeraSettings = zizeraSettings + "zizera.settings.region={id:'" + UserPreferences.getRegionId() + "'};";
        zizeraSettings = zizeraSettings + "zizera.settings.locale={id:'" + UserPreferences.getLocaleId() + "'};";
        zizeraSettings = zizeraSettings + "zizera.settings.device={type:'" + SystemUtils.getDeviceType() + "'};";
        zizeraSettings = zizeraSettings + "zizera.settings.repositoryBaseUrl='" + FileManager.getExternalRepositoryPath() + "';";
        // The build config is inserted as a JSON literal, not as a quoted string.
        zizeraSettings = zizeraSettings + "zizera.settings.buildConfig=" + ZizeraApp.BuildConfig.getAsJson() + ";";
        zizeraSettings = zizeraSettings + "zizera.settings.liveUrlDomain = '" + AppConfig.LIVE_URL_DOMAIN + "';";
        zizeraSettings = zizeraSettings + "zizera.settings.applicationId = '" + Settings.APP_ID + "';";
        zizeraSettings = zizeraSettings + getDeviceCapabilities();
        zizeraSettings = zizeraSettings + getDeviceImageVersion();

        return zizeraSettings;
    }

    private static String getDeviceCapabilities() {
        JSONObject capabilities = new JSONObject();
        try {
            // If either put throws JSONException, the error is swallowed and the object may be
            // partial or empty.
            capabilities.put("camera", SystemUtils.hasCamera());
            capabilities.put("gyroscope", SystemUtils.hasGyroscope());
        } catch (JSONException e) {
        }
        // Produces text of the form
        // zizera.app.device=zizera.app.device||{};zizera.app.device.capabilities={"camera":…,"gyroscope":…};
        return "zizera.app.device=zizera.app.device||{};zizera.app.device.capabilities=" + capabilities + ";";
    }

    private static String getDeviceImageVersion() {
        JSONObject imageversion = new JSONObject();
        try {
            imageversion.put("page", Settings.getImageVersion());
            imageversion.put("thumb", Settings.getThumbVersion());
        } catch (JSONException e) {
        }
        // Produces zizera.settings.imageVersion={"page":…,"thumb":…}; using the two values from
        // Settings.
        return APPEND_IMAGE_VERSIONS_API + "=" + imageversion + ";";
    }

    @NonNull
    private static String getPageSetting() {
        // Always gives pageSettings:{id:'publication'}, an object member meant to sit inside the
        // braces of the register call.
        return "pageSettings:{id:'" + APPEND_PAGE_SETTING_ID + "'}";
    }


    @NonNull
    private static String getAppSettings() {
        return "appSettings:{region:{id:'" + UserPreferences.getRegionId() + "'}," + "publication:{assetPath:'" + Settings.getAssetBasePath() + "'}," + "endpoint:'" + Settings.getApiBaseUrl() + "',locale:{id:'" + UserPreferences.getLocaleId() + "'}}";
    }

    private static Map<String, ?> saveAndGetAllPreferences(String apiPath, JSONObject jsonObject) {
        Logger.log("DynamicScriptCreation:: Inside saveAndGetAllPreferences");

        // Creates a ZizeraPreferences for "dynamic_script_preferences" before the static put and
        // getAll calls.
        ZizeraPreferences zizeraPreferences = new ZizeraPreferences("dynamic_script_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put(apiPath, jsonObject.toString());
        return ZizeraPreferences.getAll(ZizeraApplication.getContext());
    }
}

/*
 * Sets up the app's global configuration at launch, mostly by writing static fields of AppConfig,
 * Settings and ZizeraApp.BuildConfig. init first reads the bundled ZizeraConfig.json asset, then
 * lets an app manifest in storage override the base URLs, then starts crypto, location, network
 * monitoring, locale, image versions, error messages and the uncaught-exception handler. The
 * static helpers are also called from elsewhere: setApiBaseUrls takes a manifest's distributions,
 * and save and restore carry a subset of the settings through an Android Bundle.
 */
package com.ec.zizera.internal.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ExceptionHandler;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.DynamicScriptCreation;
import com.ec.zizera.internal.HitsCounter;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.BuildConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.security.ZizeraCryptoFactory;
import com.ec.zizera.location.ZizeraLocationManager;
import com.ec.zizera.util.FileHash;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsInitializer {

    /***
     * Sets the API, CDN and asset base URLs from the given JSON object.
     *
     * @param baseUrl object holding the base URLs
     */
    public static void setApiBaseUrls(JSONObject baseUrl) {
        try {
            if(baseUrl.has("apiBaseUrl")) {
                AppConfig.BASE_URL = baseUrl.getString("apiBaseUrl");
            }
            // The CDN URL falls back to the API URL only when cdnBaseUrl is absent and apiBaseUrl
            // is present; when both are absent the CDN URL keeps its earlier value.
            if (baseUrl.has("cdnBaseUrl")) {
                AppConfig.CDN_BASE_URL = baseUrl.getString("cdnBaseUrl");
            } else if (baseUrl.has("apiBaseUrl")) {
                AppConfig.CDN_BASE_URL = AppConfig.BASE_URL;
            }

            if(baseUrl.has("assetBaseUrl")) {
                AppConfig.ASSET_BASE_URL = baseUrl.getString("assetBaseUrl");
            }

            Logger.log(String.format("API Base Urls : %s , %s , %s", AppConfig.CDN_BASE_URL, AppConfig.BASE_URL, AppConfig.ASSET_BASE_URL));

            // The current base and asset URLs are persisted on every call, including values that
            // this object did not change.
            setApiBaseUrlsToPreferences();
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Only "online", in any letter case, selects online; a missing key or any other value gives
     * "offline".
     */
    private static void setNetworkOptions(JSONObject options) {
        try {
            if (options.has("networkOption")) {
                switch (options.getString("networkOption").toLowerCase()) {
                    case "online":
                        AppConfig.NETWORK_OPTION = "online";
                        break;
                    case "offline":
                        AppConfig.NETWORK_OPTION = "offline";
                        break;
                    default:
                        AppConfig.NETWORK_OPTION = "offline";
                }
            } else {
                AppConfig.NETWORK_OPTION = "offline";
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Recognised values are "auto", "streaming_offline" and "full_offline", in any letter case; a
     * missing key or any other value, including "streaming" itself, gives "streaming".
     */
    private static void setDownloadOption(JSONObject options) {
        try {
            if (options.has("downloadOption")) {
                switch (options.getString("downloadOption").toLowerCase()) {
                    case "auto":
                        AppConfig.DOWNLOAD_OPTION = "auto";
                        break;
                    case "streaming_offline":
                        AppConfig.DOWNLOAD_OPTION = "streaming_offline";
                        break;
                    case "full_offline":
                        AppConfig.DOWNLOAD_OPTION = "full_offline";
                        break;
                    default:
                        AppConfig.DOWNLOAD_OPTION = "streaming";
                }
            } else {
                AppConfig.DOWNLOAD_OPTION = "streaming";
            }
        } catch (JSONException e) {
            Logger.error(e);
        }

    }

    /**
     * this is the method use save the base url in preferences.
     */
    private static void setApiBaseUrlsToPreferences() {
        // Any failure while saving is ignored, so the in-memory AppConfig values stay set even
        // when persisting fails.
        try {
            UserPreferences.set("base_url", AppConfig.BASE_URL);
            UserPreferences.set("asset_base_url", AppConfig.ASSET_BASE_URL);
        } catch (Exception e) {
            /* Do Nothing*/
        }
    }

    /**
     * Chooses the image size names for full pages and for thumbnails from a list of asset
     * dimensions and stores them in app preferences and in a generated script. The list comes from
     * the manifest's asset_dimensions when present, otherwise from the bundled imageversion.json
     * asset.
     */
    public static void initImageVersions() {
        String imageVersionKey = "imageversion.json";
        // width holds the height of the page candidate closest so far, and thumbHeight that of the
        // thumbnail candidate; both start at 0.
        int width = 0;
        int thumbHeight = 0;
        int height = 0;
        float minPageValue = SystemUtils.getMaxHeight();
        // The thumbnail target is 200 scaled by the screen density, for example 400 at density 2.
        float minThumbValue = 200;
        String mPageVersion = "M", mThumbnailVersion = "XS";
        String name;
        JSONObject currentVersion;
        float density = SystemUtils.getDensity();
        minThumbValue *= density;
        try {
            InputStream stream;
            JSONArray dimensionArray = null;
            JSONObject object = null;
            if(FileUtils.isExits(FileManager.getAppManifestFilePath())) {
                Manifest manifest = new Manifest();
                manifest.load(FileManager.getAppManifestFilePath());
                object = manifest.getmJson();
            }

            if ((object != null) && (object.has("asset_dimensions"))) {
                dimensionArray = object.getJSONArray("asset_dimensions");
            } else {
                AssetManager am = ZizeraApplication.getContext().getAssets();
                stream = am.open(imageVersionKey);

                String content = FileUtils.readAssetFile(ZizeraApplication.getContext(), stream);
                JSONObject jsonObject = new JSONObject(content);
                dimensionArray = jsonObject.getJSONArray("asset_dimensions");
            }

            try {
                for (int index = 0; index < dimensionArray.length(); index++) {
                    currentVersion = dimensionArray.getJSONObject(index);
                    if (currentVersion.has("height")) {
                        height = currentVersion.getInt("height");
                    } else {
                        height = 0;
                    }
                    if (currentVersion.has("name")) {
                        name = currentVersion.getString("name");
                    } else {
                        name = null;
                    }

                    // Keeps the height closest to the device's maximum height. For example, with a
                    // maximum of 1280 and heights 480, 960 and 1440: 480 beats the start value 0
                    // (800 < 1280), 960 beats 480 (320 < 800), 1440 beats 960 (160 < 320), so the
                    // last name wins. Because the test is strict, the earlier entry wins a tie. An
                    // entry without a name still moves width but leaves the chosen name unchanged.
                    if (Math.abs(height - minPageValue) < Math.abs(width - minPageValue)) {
                        if (name != null) {
                            mPageVersion = name;
                        }
                        width = height;
                    }

                    // Thumbnail candidates must be below the target and closer to it than the
                    // current choice. For example, with a target of 400 and heights 150 and 300,
                    // 150 is taken first (250 < 400) and then 300 (100 < 250). An unnamed winner
                    // sets the thumbnail version to null.
                    if (Math.abs(height) < minThumbValue && Math.abs(height - minThumbValue) < Math.abs(thumbHeight - minThumbValue)) {
                        mThumbnailVersion = name;
                        thumbHeight = height;
                    }
                }
            } catch (Exception  e) {
                /*Do nothing*/
            }

            Logger.log("JS thumb - Image Version::" + mThumbnailVersion + "-" + mPageVersion);
            Logger.log("JS maxHeight - maxWidth ::" + SystemUtils.getMaxHeight() + "-" + SystemUtils.getMaxWidth());
            Logger.log("JS Density::" + SystemUtils.getDensity());


            // Creates the preferences holder for "app_preferences" before the static put calls
            // below use it.
            new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
            ZizeraPreferences.put("image_page_version", mPageVersion);
            ZizeraPreferences.put("image_thumb_version", mThumbnailVersion);

            JSONObject mJSVersion = new JSONObject();
            mJSVersion.put("page", mPageVersion);
            mJSVersion.put("thumb", mThumbnailVersion);
            // Exposes the chosen versions to the script side as zizera.settings.imageVersion,
            // shaped like {"page": ..., "thumb": ...}.
            DynamicScriptCreation.createScriptFile("zizera.settings.imageVersion", mJSVersion);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a non-null Bundle. The "base_url" key carries AppConfig.CDN_BASE_URL, and
     * AppConfig.BASE_URL is not included.
     */
    public static void save(Bundle outState) {
        outState.putString("app_id", Settings.APP_ID);
        outState.putString("client_name", Settings.CLIENT_NAME);
        outState.putString("asset_base_url", AppConfig.ASSET_BASE_URL);
        outState.putString("live_url_pattern", AppConfig.LIVE_URL_DOMAIN);
        outState.putString("base_url", AppConfig.CDN_BASE_URL);
        outState.putBoolean("DEBUG_mode", BuildConfig.isDebuggable);
        outState.putBoolean("show_update", Settings.SHOW_UPDATE);
    }

    /**
     * Overwrites a field only when its key is present, so a Bundle missing a key leaves the
     * current value as it is.
     */
    public static void restore(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("app_id")) {
            Settings.APP_ID = savedInstanceState.getString("app_id");
        }
        if (savedInstanceState.containsKey("client_name")) {
            Settings.CLIENT_NAME = savedInstanceState.getString("client_name");
        }
        if (savedInstanceState.containsKey("asset_base_url")) {
            AppConfig.ASSET_BASE_URL = savedInstanceState.getString("asset_base_url");
        }
        if (savedInstanceState.containsKey("live_url_pattern")) {
            AppConfig.LIVE_URL_DOMAIN = savedInstanceState.getString("live_url_pattern");
        }
        if (savedInstanceState.containsKey("base_url")) {
            AppConfig.CDN_BASE_URL = savedInstanceState.getString("base_url");
        }
        if (savedInstanceState.containsKey("DEBUG_mode")) {
            BuildConfig.isDebuggable = savedInstanceState.getBoolean("DEBUG_mode");
        }
        if (savedInstanceState.containsKey("show_update")) {
            Settings.SHOW_UPDATE = savedInstanceState.getBoolean("show_update");
        }
    }

    /**
     * The order matters: the asset config is applied first, then the stored manifest, so manifest
     * distributions override the config's base URLs. Image versions are computed after the
     * manifest is loaded, so its asset_dimensions can be used.
     */
    public void init() {
        initAppConfigs();

        setAppManifest();

        // Debug builds turn off encryption and file hash checks before crypto is initialised.
        if (ZizeraApplication.isDebugBuild()) {
            ZizeraCryptoFactory.disableEncryption();
            FileHash.disableFileHashCheck();
        }

        // If crypto setup fails, encryption and hash checking are both turned off and startup
        // continues.
        if (!ZizeraCryptoFactory.init()) {
            Logger.error("Settings crypto library is not initialized.");
            ZizeraCryptoFactory.disableEncryption();
            FileHash.disableFileHashCheck();
        }
        ZizeraLocationManager.getInstance().init();
        SystemUtils.setDeviceConfiguration();
        NetworkManager.getInstance();
        NetworkManager.init();
        NetworkManager.startMonitor(ZizeraApplication.getContext());

        // A default resource loader is set only when a locale code is saved.
        if (!(UserPreferences.getLocaleCode(false).equals(""))) {
            ResourceLoader.setDefault(ResourceLoader.getInstance(UserPreferences.getLocaleCode(false)));
        }

        // Image versions are recomputed only when either stored version is missing.
        if ((Settings.getImageVersion() == null) || (Settings.getThumbVersion() == null)) {
            initImageVersions();
        }

        ZErrorMessages errorMessages = new ZErrorMessages(ZizeraApplication.getContext());
        errorMessages.initializer();

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        HitsCounter.add("app.launch", 1);
        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.LOADED.toString(), "App launched / reopened"));

    }

    /**
     * Does nothing when no manifest file exists; any failure while loading it is only logged.
     */
    private void setAppManifest(){
        try {
            if(FileUtils.isExits(FileManager.getAppManifestFilePath())) {
                Manifest manifest = new Manifest();
                manifest.load(FileManager.getAppManifestFilePath());
                ZizeraApplication.setAppManifest(manifest);

                if (manifest.getDistributions() != null) {
                    setApiBaseUrls(manifest.getDistributions());
                }
                Logger.log("APPINIT_ app manifest is set");
            }
        }catch (Exception ex){
            Logger.log("APPINIT_ setAppManifest Exception:"+ex);
        }
    }

    /**
     * Returns null when the asset cannot be opened or parsed. The name check only assigns the same
     * name again, so a missing asset makes am.open throw, which is caught here.
     */
    private JSONObject getConfig() {
        String configFileName = "ZizeraConfig.json";
        InputStream inputStream;
        JSONObject configContent = null;
        try {
            AssetManager am = ZizeraApplication.getContext().getAssets();


            if (configFileName.equalsIgnoreCase("") || !Arrays.asList(am.list("")).contains(configFileName)) {
                configFileName = "ZizeraConfig.json";
            }
            inputStream = am.open(configFileName);

            String content = FileUtils.readAssetFile(ZizeraApplication.getContext(), inputStream);
            configContent = new JSONObject(content);
        } catch (Exception e) {
            Logger.error(e);
        }
        return configContent;
    }

    /**
     * A null config leaves every setting at its earlier value. A missing "appConfig" object
     * throws, which skips all the settings below.
     */
    public void initAppConfigs() {
        try {
            JSONObject config = getConfig();
            if (config == null) {
                return;
            }
            JSONObject configObj = config.getJSONObject("appConfig");
            if (configObj.has("apiKey")) {
                Settings.API_KEY = configObj.getString("apiKey");
            }

            if (configObj.has("chinaStoreBuild")) {
                ZizeraApp.BuildConfig.isChinaStoreBuild = configObj.getBoolean("chinaStoreBuild");
            }

            // In a Jasmine test build, jasmineAppId takes priority over applicationId.
            if (Settings.isJasmineTestBuild && configObj.has("jasmineAppId")) {
                Settings.APP_ID = configObj.getString("jasmineAppId");
            } else if (configObj.has("applicationId")) {
                Settings.APP_ID = configObj.getString("applicationId");
            }

            Logger.log("BuildConfig Flavour : " + Settings.APP_ID + " - " + Settings.isJasmineTestBuild);

            if (configObj.has("clientName")) {
                Settings.CLIENT_NAME = configObj.getString("clientName");
            }
            if (configObj.has("mode")) {
                ZizeraApp.BuildConfig.mode = configObj.getString("mode");
            }
            setApiBaseUrls(configObj);
            setDownloadOption(configObj);
            setNetworkOptions(configObj);
            if (configObj.has("isZizeraHostApp")) {
                AppConfig.IS_ZIZERA_HOST_APP = configObj.getBoolean("isZizeraHostApp");
            }
            if (configObj.has("liveUrlDomain")) {
                AppConfig.LIVE_URL_DOMAIN = configObj.getString("liveUrlDomain");
            }
            if (configObj.has("transitionType")) {
                AppConfig.TRANSITION_TYPE = configObj.getString("transitionType");
            }

            // Only "Bundled", ignoring case, selects bundled localisation; any other value selects
            // dynamic, and a missing key leaves the type unchanged.
            if (configObj.has("localeType")) {
                if (configObj.getString("localeType").equalsIgnoreCase("Bundled")) {
                    ResourceLoader.mLocalizationType = ResourceLoader.LocalizationType.BUNDLED;
                } else {
                    ResourceLoader.mLocalizationType = ResourceLoader.LocalizationType.DYNAMIC;
                }
            }

            if (configObj.has("enableDebug")) {
                BuildConfig.isDebuggable = configObj.getBoolean("enableDebug");
            }

            // A feature flag is read only when its entry is a JSON object containing "enable";
            // otherwise the flag keeps its earlier value.
            if (configObj != null && configObj.has("features")) {
                JSONObject features = configObj.getJSONObject("features");

                if (features.has("analytics") && (features.get("analytics") instanceof JSONObject)) {
                    JSONObject analyticsJSON = features.getJSONObject("analytics");
                    if (analyticsJSON.has("enable")) {
                        ZizeraApp.BuildConfig.isAnalyticsEnabled = analyticsJSON.getBoolean("enable");
                    }
                }

                if (features.has("notification") && (features.get("notification") instanceof JSONObject)) {
                    JSONObject notificationJSON = features.getJSONObject("notification");
                    if (notificationJSON.has("enable")) {
                        ZizeraApp.BuildConfig.isNotificationEnabled = notificationJSON.getBoolean("enable");
                    }
                }
            }


        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}

/*
 * Initialises the SDK and holds its process-wide static state: default and stored locale and
 * region, the current AppManager, the publication view and a list of invalid page ids.
 * init(callback) reads the bundled config and checks network and storage permission. It then uses
 * one lazily created instance to register the launch listeners once and to run settings and
 * AppManager initialisation. The rest of start-up is driven by events. A COMPLETED AppLoadEvent
 * starts post-load services and raises OnLaunchAppEvent, which raises OnPostLaunchAppEvent, whose
 * listener reports to the init callback and moves the app to its first page state.
 */
package com.ec.zizera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.HitsCounter;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.Events;
import com.ec.zizera.internal.event.OnLaunchAppEvent;
import com.ec.zizera.internal.event.OnPostLaunchAppEvent;
import com.ec.zizera.internal.event.RegisterShareProviderEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.version.DataUpdateManager;
import com.ec.zizera.ui.ZizeraPublicationView;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraPublicationService;
import com.ec.zizera.ui.services.ZizeraShareService;
import com.ec.zizera.util.SystemUtils;

import de.greenrobot.common.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZizeraApp {

    public static String sDefaultLocaleId = "en_GB";
    public static String sDefaultRegionId = "GB";

    private static AppManager sAppMgr;
    private static ZizeraApp sInstance;

    private static ZizeraPublicationView mPublicationView;
    public static ZizeraServices Services = new ZizeraServices();
    public static Events Events = new Events();

    public static com.ec.zizera.internal.configuration.BuildConfig BuildConfig = new com.ec.zizera.internal.configuration.BuildConfig();

    public static ArrayList<String> mInvalidPages = new ArrayList<String>();

    public static ZizeraPublicationService Publications = new ZizeraPublicationService();
    /**
     * Set from ZizeraApplication.getContext() on the first reInit; showProgressView acts only when
     * this is a ZizeraActivity.
     */
    public Context mContext;

    private InitCallback mInitCallback;
    HandlerThread appInitHandlerThread;
    AppHandler appHandler;

    public ZizeraApp(InitCallback callback) {
        this.mInitCallback = callback;
    }

    /**
     * Sets default localeId for application
     * @param defaultLocaleId
     */
    public static void setDefaultLocaleId(String defaultLocaleId) {
        sDefaultLocaleId = defaultLocaleId;
    }

    /**
     * Expects a combined id such as en_GB: splitting on '_' gives ["en", "GB"], so the region is
     * GB and the whole string en_GB is stored as the localeId. A value with no underscore, such as
     * "en", yields one element and no region, so the callback receives UNKNOWN_ERROR instead.
     */
    public static void setLocale(String locale, DefaultServiceCallback callback) {
        try {
            String[] vArray = StringUtils.fastSplit(locale, '_');
            String region = null;
            if (vArray.length > 1) {
                region = vArray[1];
            }
            if (locale != null && region != null && locale.length() > 0 && region.length() > 0) {
                ZizeraApp.setLocale(locale, region, callback);
            } else {
                callback.onError(ERRORCODE.UNKNOWN_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores localeId and regionId in user preferences
     */
    private static void setLocale(String localeId, String regionId, DefaultServiceCallback callback) {
        // Both ids go into one JSONObject so they are written in a single UserPreferences.set
        // call, which gets the caller's callback.
        JSONObject data = new JSONObject();
        try {
            data.put("app.regionId", regionId);
            data.put("app.localeId", localeId);
            UserPreferences.set(data, callback, true);
        } catch (Exception e) {

        }
    }

    /**
     * Sets default regionId for application
     * @param regionId
     */
    public static void setDefaultRegionId(String regionId) {
        sDefaultRegionId = regionId;
    }

    public static AppManager getAppMgr() {
        return sAppMgr;
    }

    public static JSONObject getAppSettings() {
        return ZizeraApplication.getAppManifest().getAppConfig();
    }

    public static String getAppVersionName() {
        return BuildConfig.storeVersion;
    }

    public static int getAppVersionCode() {
        // buildNumber must be a decimal integer string, or parseInt throws NumberFormatException
        // to the caller.
        return Integer.parseInt(BuildConfig.buildNumber);
    }

    public static String getRegionId() {
        return UserPreferences.getRegionId();
    }

    public static String getLocaleId() {
        return UserPreferences.getLocaleId();
    }

    public static String getDeviceOrientation() {
        return SystemUtils.getDeviceOrientation();
    }

    public static boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable();
    }

    /**
     * Maps a page id to the activity class that shows it; restart looks up the "splash" entry in
     * this same StateHandler.
     */
    public static void registerStateHandler(String pageId, Class attchedActivity) {
        StateHandler.StateConfig config = new StateHandler.StateConfig();
        config.setPageID(pageId);
        config.setActivity(attchedActivity);
        StateHandler.getInstance().registerState(pageId, config);
    }

    /**
     * A missing global context or app manifest counts as torn down; an exception during the check
     * leaves the result false.
     */
    public static boolean isDestroyed() {
        boolean isDestroyed = false;
        try {
            if (ZizeraApplication.getContext() == null || ZizeraApplication.getAppManifest() == null) {
                isDestroyed = true;
            }
        } catch (Exception e) {

        }
        return isDestroyed;
    }

    /**
     * Starts the splash activity in a fresh task, where CLEAR_TASK with NEW_TASK drops the old
     * back stack, then ends the process with System.exit, so nothing after this call runs.
     */
    public static void restart() {
        Logger.log("Restarting ZizeraApp...");
        Intent intent = new Intent(ZizeraApplication.getContext(), StateHandler.getInstance().getActivity("splash"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("pageID", "splash");
        ZizeraApplication.getContext().startActivity(intent);
        System.exit(0);
    }

    /**
     * Skips the network and permission checks of init(callback); if no instance exists yet, the
     * one created here has a null callback, so no success or error is reported.
     */
    public static void init() {
        getInstance(null).initAsync();
    }

    public static void init(InitCallback callback) {
        // The bundled config is read first, so the network option below is the configured one.
        new SettingsInitializer().initAppConfigs();
        // In online mode with no network an app.error event carrying NO_NETWORK is raised in place
        // of initialising, and the callback is not called.
        if (!NetworkManager.isNetworkAvailable(true) && AppConfig.NETWORK_OPTION.equals("online")) {
            ApplicationErrorEvent noNetworkEvent = new ApplicationErrorEvent("app.error", ERRORCODE.NO_NETWORK.getCode());
            AppEventDispatcher.notify(noNetworkEvent);

        } else if (SystemUtils.hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")) {
            getInstance(callback).initAsync();
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "User permission denied for storage access!!");
        }
    }

    /**
     * Creates the instance only once; a callback passed after that is ignored, so the first
     * caller's callback receives every later result.
     */
    private static ZizeraApp getInstance(InitCallback callback) {
        if (sInstance == null) {
            sInstance = new ZizeraApp(callback);
        }
        return sInstance;
    }

    /**
     * The view has its web view set up through addZizeraWebView(null) before it is kept for
     * destroyWebView.
     */
    public static void setView(ZizeraPublicationView publicationView) {
        publicationView.addZizeraWebView(null);
        mPublicationView = publicationView;
    }

    /**
     * Stores the given view without the web view setup that setView performs.
     */
    public static void getPublicationView(ZizeraPublicationView publicationView) {
        mPublicationView = publicationView;
    }


    public static void destroyWebView() {
        if (mPublicationView != null) {
            mPublicationView.getZizeraWebView().unregisterReceiver();
        }
    }

    public static ArrayList<String> getInvalidPages() {
        return mInvalidPages;
    }


    public static void addInvalidPages(String pageId) {
        mInvalidPages.add(pageId);
    }


    public static void clearInvalidPageList() {
        mInvalidPages.clear();
    }

    /**
     * reInit runs synchronously on the calling thread while the HandlerThread is started and then
     * quit.
     */
    private void initAsync() {
        appInitHandlerThread = new HandlerThread("init", Process.THREAD_PRIORITY_BACKGROUND);
        appInitHandlerThread.start();
        sInstance.reInit();
        appInitHandlerThread.quit();
    }

    private void reInit() {
        // A registered appLoadedEventListener marks an earlier run; on a repeat call the context,
        // listeners and AppManager are kept and only the settings and AppManager init steps run
        // again.
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            mContext = ZizeraApplication.getContext();
            registerEvents();
            sAppMgr = new AppManager(mContext, mInitCallback);
        }
        Logger.showBreakupLoadingTime("Time Lap - init start");
        SettingsInitializer settings = new SettingsInitializer();
        settings.init();
        sAppMgr.init();
        Logger.showBreakupLoadingTime("Time Lap - init end");
    }

    /**
     * Each launch listener is added only when not already listening, so repeated calls do not
     * register it twice; the share provider listener is added without that check.
     */
    protected void registerEvents() {
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            AppEventDispatcher.listen(appLoadedEventListener);
        }
        if (!AppEventDispatcher.isListening(onPostLaunchAppEventBackgroundEventListener)) {
            AppEventDispatcher.listen(onPostLaunchAppEventBackgroundEventListener);
        }
        if (!AppEventDispatcher.isListening(onLaunchAppEventListener)) {
            AppEventDispatcher.listen(onLaunchAppEventListener);
        }
        AppEventDispatcher.listen(ZizeraShareService.sRegisterShareProviderListener);
    }

    /**
     * Unregisters the three launch-chain listeners, so a later reInit sees itself as a first run
     * and rebuilds the context, listeners and AppManager. The share provider listener stays
     * registered.
     */
    public void destroy() {
        if (sAppMgr != null) {
            sAppMgr.destroy();
        }
        AppEventDispatcher.ignore(appLoadedEventListener);
        AppEventDispatcher.ignore(onPostLaunchAppEventBackgroundEventListener);
        AppEventDispatcher.ignore(onLaunchAppEventListener);

    }

    /**
     * Updates only when mContext is a ZizeraActivity with a progress view. -1 shows "Loading...",
     * while any other value, such as 45, shows "45%". setProgress still receives the raw value,
     * including -1.
     */
    public void showProgressView(int progress) {
        if (mContext instanceof ZizeraActivity) {
            ZizeraActivity zizeraActivityContext = (ZizeraActivity) mContext;
            if (zizeraActivityContext.getProgressView() == null) {
                return;
            }
            if (progress == -1) {
                zizeraActivityContext.getProgressView().setLoadingText("Loading...");
            } else {
                zizeraActivityContext.getProgressView().setLoadingText(progress + "%");
            }
            zizeraActivityContext.getProgressView().spin();
            zizeraActivityContext.getProgressView().setProgress(progress);
        }

    }

    /**
     * Runs reInit on the looper it is built with, once for each message it handles.
     */
    private class AppHandler extends Handler {

        public AppHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log("Initialising app");
            sInstance.reInit();
        }
    }

    /**
     * First link of the launch chain: STARTED events only update the progress view, while
     * COMPLETED also starts post-load services and ends by raising OnLaunchAppEvent.
     */
    BackgroundEventListener<AppLoadEvent> appLoadedEventListener = new BackgroundEventListener<AppLoadEvent>(AppLoadEvent.class) {

        @Override
        public void process(AppLoadEvent event) {


            Logger.log("Inside appLoadedEventListener :: " + event.getStatus());
            if (event.getStatus() == AppLoadEvent.Status.COMPLETED) {
                ZizeraApp.this.showProgressView(event.getProgress());

                /** ZizeraJobManager initialisation **/
                ZizeraJobManager.initPendingJobs();
                // Called only for the getters' side effects; the returned objects are not kept.
                ZizeraDownloadManager.getDownloadManager();
                AnalyticsManager.getInstance();
                // The app is ready (state 10): compare the data models' versions once.
                DataUpdateManager.getInstance().checkDataUpdates(DataUpdateManager.DATAVERSION_MODEL);

                // Initialised before OnLaunchAppEvent is raised, because the post-launch listener
                // queries StateHandler for states.
                StateHandler.initAppStateHandler();

                Logger.log("Raising event to register to share providers " + ZizeraApplication.getAppManifest().getProviders());
                // Handled by ZizeraShareService.sRegisterShareProviderListener, which
                // registerEvents subscribed.
                AppEventDispatcher.notify(new RegisterShareProviderEvent(ZizeraApplication.getAppManifest().getProviders()));

                // The AppManager is destroyed once loading completes and before the next stage
                // starts; sAppMgr still refers to it.
                sAppMgr.destroy();
                OnLaunchAppEvent onLaunchAppEvent = new OnLaunchAppEvent();
                AppEventDispatcher.notify(onLaunchAppEvent);

            } else if (event.getStatus() == AppLoadEvent.Status.STARTED) {
                Logger.log("Inside appLoadedEventListener :: " + event.getStatus() + " - " + event.getProgress());
                ZizeraApp.this.showProgressView(event.getProgress());
            }
        }
    };

    /**
     * Listener to listen for OnLaunchAppEvent, reports empty pages in debug builds and raises OnPostLaunchAppEvent.
     */
    BackgroundEventListener<OnLaunchAppEvent> onLaunchAppEventListener = new BackgroundEventListener<OnLaunchAppEvent>(OnLaunchAppEvent.class) {

        @Override
        public void process(OnLaunchAppEvent event) {
            // Release builds go straight to OnPostLaunchAppEvent. Debug builds first raise an
            // app.error event when any page was recorded as invalid, then continue the same way,
            // so that error does not stop the launch.
            if (ZizeraApplication.isDebugBuild() == false) {
                OnPostLaunchAppEvent onPostLaunchAppEvent = new OnPostLaunchAppEvent();
                AppEventDispatcher.notify(onPostLaunchAppEvent);
            } else {

                if (getInvalidPages().size() > 0) {
                    Logger.log("empty for these pages:" + getInvalidPages().toString());

                    Events error = Events;
                    int code = ERRORCODE.DEFAULT_ERROR.getCode();
                    String errorMessage = "Pages are empty!".toString();

                    ApplicationErrorEvent errorEvent = new ApplicationErrorEvent("app.error", code, errorMessage);
                    AppEventDispatcher.notify(errorEvent);

                }


                OnPostLaunchAppEvent onPostLaunchAppEvent = new OnPostLaunchAppEvent();
                AppEventDispatcher.notify(onPostLaunchAppEvent);
            }
        }
    };


    /**
     * Listener to listen for OnPostLaunchAppEvent, changes state to postInstall/postLaunch/entryApp/settings.
     */
    BackgroundEventListener<OnPostLaunchAppEvent> onPostLaunchAppEventBackgroundEventListener = new BackgroundEventListener<OnPostLaunchAppEvent>(OnPostLaunchAppEvent.class) {

        @Override
        public void process(OnPostLaunchAppEvent event) {
            Logger.showBreakupLoadingTime("OnPostLaunchAppEvent event" + event);
            String pageId = null;
            // Test builds always open entryApp. Otherwise, when both locale and region are set, or
            // no settings state exists, the first available of postInstall (if allowed),
            // postLaunch and entryApp is chosen. When either id is empty and a settings state
            // exists, settings is chosen; for example, localeId "" with a settings state gives
            // "settings".
            if (Settings.isJasmineTestBuild == true) {
                pageId = "entryApp";
            } else if ((!"".equals(UserPreferences.getLocaleId()) && !"".equals(UserPreferences.getRegionId()))
                    || !StateHandler.hasState("settings")) {
                if (StateHandler.canUsePostInstallState()) {
                    Logger.log("Changing state to POST_INSTALL");
                    pageId = "postInstall";
                } else if (StateHandler.hasState("postLaunch")) {
                    Logger.log("Changing moving to POST_LAUNCH_APP State.");
                    pageId = "postLaunch";
                } else if (StateHandler.hasState("entryApp")) {
                    Logger.log("Changing moving to ENTRY_APP State.");
                    pageId = "entryApp";
                }
            } else {
                if (StateHandler.hasState("settings")) {
                    Logger.log("APPINIT_ moving to settings State.");
                    pageId = "settings";
                }
            }
            // With no page found, a host app reports an error and stops. A non-host app reports
            // success even with a null pageId and returns before any state change.
            if (pageId == null && AppConfig.IS_ZIZERA_HOST_APP) {
                if (mInitCallback != null) {
                    mInitCallback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "There is no State!");
                }
                return;
            }
            if (mInitCallback != null) {
                mInitCallback.onSuccess();
            }

            if (!AppConfig.IS_ZIZERA_HOST_APP) {
                return;
            }
            StateHandler.getInstance().changeState(pageId);

            // Reached only in host apps, after the state change.
            com.ec.zizera.internal.AppManager.setAppInitialised();
        }
    };


    /**
     * Checks if app has restarted less than 2 times.
     *
     * @return
     */
    public boolean canOpen() {
        // Reads app_prev_state with a default of 10. Only the value -100 counts as a restart: it
        // adds one to app_restart_count and overwrites the stored value. Any other value resets
        // the count. The result is true while the count is below 2, so counts 0 and 1 allow
        // opening and 2 does not. An exception in the preference step is logged and the stored
        // count is still checked.
        try {
            ZizeraPreferences preferences = new ZizeraPreferences("user_preferences",
                    Context.MODE_PRIVATE);
            int stateCount = preferences.get("app_prev_state", 10);
            Logger.log("AppManager Previous restart State count - " + stateCount);
            if (stateCount == -100) {
                HitsCounter.add("app_restart_count", 1);
                preferences.put("app_prev_state", "");
            } else {
                HitsCounter.reset("app_restart_count");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        int restartCount = HitsCounter.getCount("app_restart_count");
        Logger.log("AppManager Previous restart State count - " + restartCount);

        return restartCount < 2;
    }
}

/*
 * Drives the app package lifecycle. On init it picks one of three paths: a fresh install, a retry
 * of an interrupted download, or a launch from pages already on disk. Later it fetches the app
 * manifest, works out whether a major, minor or patch update exists, downloads and unzips the
 * matching package, and reports progress and errors as events. Control moves through asynchronous
 * callbacks: the REST callback in downloadManifest, the AssetDownloadEvent sent by the download
 * queue, and the listeners that initialiseListeners must register before any download starts.
 * Persisted preferences hold the app state, the stored version name and the re-render and reload
 * flags; the manifest sits in a static field; update progress lives in the ChangeManager singleton
 * state, which many branches read to tell an update from a first load.
 */
package com.ec.zizera.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.InitCallback;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.AppInstaller;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.data.KeyValueMap;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.data.Version;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.AppUpdatesEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.ComponentDownloadEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.NetworkErrorEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.io.ZipManager;
import com.ec.zizera.internal.jobs.AppLocaleInitJob;
import com.ec.zizera.internal.jobs.LoadTranslationJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.support.PackageHelper;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zizera app manager. Manages the app manifest and the app package download and update flow.
 */
public class AppManager extends ComponentManager {
    /**
     * Process-wide flag. It is set only through setAppInitialised and never cleared in this class.
     * Being static, every AppManager instance sees the same value.
     */
    private static boolean isAppInitialised;
    /**
     * Optional. Only the constructor that takes an InitCallback sets it, and init calls onUpgrade
     * on it when the installed version name differs from the stored one.
     */
    private InitCallback mInitCallback;
    /**
     * Static, so a manifest set by any instance is the one every instance reads through
     * getManifest, downloadAppPackage and appUpdated.
     */
    private static Manifest mManifest;
    /**
     * Set by unPackComponent when unzipping fails, and cleared at the start of each download(id,
     * updating). While it is set, resourceDownloaded suppresses the resource-completed event for a
     * first load.
     */
    private boolean mPackageUnpackFailed;

    /**
     * Every constructor ends up here. It registers the component as type "app" and stores the
     * update type that unPackComponent and downloadAppPackage use to choose between the full zip
     * and the delta zip.
     */
    public AppManager(Context context, ChangeManager.UpdateType type){
        this.mContext = context;
        setComponentType("app");
        setUpdateType(type);
    }

    /**
     * Uses UpdateType NONE, which selects the full app.zip bundle until compareAppVersions detects
     * a newer manifest version.
     */
    public AppManager (Context context){
        this(context, ChangeManager.UpdateType.NONE);
    }

    /**
     * Same as the context-only constructor, plus the callback that init notifies on an upgrade.
     */
    public AppManager(Context context , InitCallback callback) {
        this(context, ChangeManager.UpdateType.NONE);
        this.mInitCallback = callback;
    }


    /*
    * App States
    * */
    public interface State{
        /**
         * These values are persisted as the "app_state" preference. When nothing is stored
         * getAppState returns 0, which matches none of them.
         */
        int RESTART                     = -100 ;
        int INITIALISING_LOCALE         = 1;
        int DOWNLOADING                 = 2;
        int INITIALISING_TRANSLATION    = 4;
        int UPDATING_FROM_PLAYSTORE     = 6;
        int RECOVERING                  = 7;
        int OFFLINE                     = 5;
        int READY_TO_USE                = 10;
    }

    /**
     * Resource ids used with the download counter and with AssetDownloadEvent. Only APP_PACKAGE is
     * enqueued and handled in this class.
     */
    interface APP_COMPONENT_TYPE{
        String ZLIB             ="zlib";
        String ZDATA            = "zdata";
        String APP_PACKAGE      = "appPackage";
    }
    // apps states
    public static int getAppState(){
        // Each preference accessor creates a ZizeraPreferences for its file just before the static
        // get or put, so the file is named before it is touched.
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get("app_state", 0);
    }

    public static void setAppState(int state){
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put("app_state", state);
    }


    public static void setAppInitialised (){
        isAppInitialised = true;
    }


    public static boolean isAppInitialised(){
        return isAppInitialised;
    }


    /**
     * True only when the persisted state is OFFLINE (5). No code in this class stores that value.
     */
    public static boolean showUpdatePlayStoreDialog() {
        return getAppState() == State.OFFLINE;
    }

    // this is used to set initial version of app
    public static void setAppVersion(){
        // Stores the installed version name under two keys in two files. The second
        // ZizeraPreferences has to be created before the second put, so that "APP_VERSION" lands
        // in "user_preferences". getAppVersion reads only the first key.
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        String appVersion = PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());
        ZizeraPreferences.put("application_version_name", appVersion);
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put("APP_VERSION", appVersion);
        Logger.log("AppManager Version : "+appVersion);
    }

    public static String getAppVersion(){
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        // Returns an empty string when setAppVersion has never run; isAppUpdatedFromPlayStore
        // treats that as no upgrade.
        return ZizeraPreferences.get("application_version_name", "");
    }


    public static void setForceRerender(){
        Logger.log("CM_  set force renderer as true");
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        // Forcing a re-render also sets the reload flag, so canReload turns true as well.
        // resetForceRerender clears only its own flag.
        ZizeraPreferences.put("re-render-pages", true);
        setReload();
    }

    public static void resetForceRerender(){
        Logger.log("CM_  set force renderer as false");
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put("re-render-pages", false);
    }

    public static boolean isForceReRender(){
          new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get("re-render-pages",false);
    }

    public static void setReload(){
        Logger.log("CM_  set app reload as true");
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put("reload-pages", true);
    }

    public static void resetReload(){
        Logger.log("CM_  set app reload as true");
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        ZizeraPreferences.put("reload-pages", false);
    }

    public static  boolean canReload(){
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        return ZizeraPreferences.get("reload-pages", false);
    }
    /**
     * Hard-wired to false; nothing in this class switches to an offline mode.
     */
    public static boolean isOfflineMode() {
        return false;
    }

    // get the Manifest
    public static Manifest getManifest() {
        return mManifest;
    }

    // set the app manifest
    public static void setManifest(@Nullable Manifest manifest) {
        // update the manifest in ZiZera app manager
        if (manifest != null && ZizeraApplication.getAppManifest() == null) {
            // The application-wide copy is filled only while it is still empty. Later manifests,
            // including a temp manifest for an update, change only mManifest here. The API base
            // URLs also come only from that first manifest's distributions.
            ZizeraApplication.setAppManifest(manifest);
            if(manifest.getDistributions() != null) {
                SettingsInitializer.setApiBaseUrls(manifest.getDistributions());
            }
        }

        // Replaced unconditionally, so passing null clears the manifest that getManifest returns.
        mManifest = manifest;

        if (manifest != null) {
            Logger.log("CM_ Zizera setting app manifest js version " + manifest.getMinJsVersion() + "," + manifest.getMinDataVersion() + ","
                    + mManifest.getMinViewerVersion());
        } else {
            Logger.log("CM_ manifest is set as null");
        }
    }

    // Initialize the Zizera Core application
    @Override
    public void init() {
        Logger.log("inisde init()");
        initialiseListeners();
        // Read before the Play Store check overwrites the state with UPDATING_FROM_PLAYSTORE. This
        // keeps the DOWNLOADING test below working on the value left by the previous run.
        int state = getAppState();
        // Example: stored "1.2.0" and installed "1.3.0". The callback gets both names, then
        // "1.3.0" is stored so the next launch no longer looks like an upgrade, and the launch hit
        // counter restarts.
        if (this.isAppUpdatedFromPlayStore()) {
            setAppState(State.UPDATING_FROM_PLAYSTORE);
            String mOldVersionName =  getAppVersion();
            String mCurrVersionName = PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());

            if( mInitCallback != null){
                mInitCallback.onUpgrade(mOldVersionName, mCurrVersionName);
            }
            // Reset the app version and hits counter to next version cycle
            setAppVersion();
            HitsCounter.reset("app.launch");

        }

        Logger.log("APPINIT_ app State.."+state+" isFreshInstall=>"+ Settings.isFreshInstall());
        // A fresh install stores the version, starts AppInstaller and queues locale
        // initialisation. An empty page folder, or a state stuck at DOWNLOADING, reruns locale
        // initialisation with state DOWNLOADING. Otherwise the pages on disk are used at once, and
        // the completion event is turned into the 100% load event by componentDownloadEvent.
        if (Settings.isFreshInstall()) {
            setAppVersion();
            Logger.log("Inside fresh install:");
            AppInstaller installer = new AppInstaller(mContext);
            installer.start();
            ZizeraJobManager.getDefaultJobManager().addJobInBackground(new AppLocaleInitJob());

        }
        // In case any resource was not downloaded and stuck.
        else if (!this.validateResources()  || state==AppManager.State.DOWNLOADING) {
            Logger.log("APPINIT_ app was initialised earlier but due to failure in locale it will retry");
            setAppState(AppManager.State.DOWNLOADING);
            ZizeraJobManager.getDefaultJobManager().addJobInBackground(new AppLocaleInitJob());
        }else {
            // Marks a launch from files already on disk. appLocaleSetEventListener then loads
            // translations directly instead of fetching the manifest, as long as the state is not
            // DOWNLOADING.
            Settings.launchWithPreBundled = true;
            AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.RESOURCE , DownloadState.COMPLETED));
        }
    }

    // initialise listeners
    public void initialiseListeners(){
        Logger.log("Inside initialiseListeners");
        // The first three listeners are checked with isListening before being registered, so
        // repeated init calls can run this method again.
        if(!AppEventDispatcher.isListening(componentDownloadEvent)){
            AppEventDispatcher.listen(componentDownloadEvent);
        }
        if(!AppEventDispatcher.isListening(assetDownloadEvent)) {
            AppEventDispatcher.listen(assetDownloadEvent);
        }
        if(!AppEventDispatcher.isListening(appLocaleSetEventListener)) {
            AppEventDispatcher.listen(appLocaleSetEventListener);
        }

        // Unlike the others, this listener is not checked first, so listen is called for it on
        // every call.
        AppEventDispatcher.listen(networkErrorEventBackgroundEventListener);
    }

    // delete old files
    private void deleteOldFiles() {
        // Removes the page, widget and resource folders when they exist, then clears the manifest
        // and sets Settings.isFreshInstall.
        String pageBasePath = FileManager.getPageBasePath();
        if (FileUtils.isExits(pageBasePath)) {
            File uiFolder = new File(pageBasePath);
            FileUtils.deleteDir(uiFolder);
        }
        String widgetsBasePath = Settings.getWidgetsLocalBasePath();
        if (FileUtils.isExits(widgetsBasePath)) {
            File widgetFolder = new File(widgetsBasePath);
            FileUtils.deleteDir(widgetFolder);
        }

        String resourcesBasePath = FileManager.getResourcesLocalBasePath();
        if (FileUtils.isExits(resourcesBasePath)) {
            File styleFolder = new File(resourcesBasePath);
            FileUtils.deleteDir(styleFolder);
        }
        setManifest(null);
        Settings.isFreshInstall = true;
        Logger.log("240 deleteOldFiles");

    }

    /**
     * The app component keeps no per-id registry: getItem returns null and the per-id checks below
     * return false or do nothing. Package state is judged by validateResources and
     * isManifestDownloaded instead.
     */
    @Override
    public KeyValueMap<?,?> getItem(String id) {
        return  null;
    }

    @Override
    public void downloadAll() {

    }

    @Override
    public boolean isDownloaded(String id) {
        return false;
    }

    @Override
    public boolean isUpToDate(String id) {
        return false;
    }

    @Override
    public void updateRegistry(String id, boolean updating) {

    }

    @Override
    public boolean validateResource(String id) {
        return false;
    }

    /**
     * Reverses initialiseListeners by removing all four listeners.
     */
    public void destroy(){
        Logger.log("APPINIT_ calling destroy");
        AppEventDispatcher.ignore(assetDownloadEvent);
        AppEventDispatcher.ignore(componentDownloadEvent);
        AppEventDispatcher.ignore(networkErrorEventBackgroundEventListener);
        AppEventDispatcher.ignore(appLocaleSetEventListener);
    }

    @Override
    public void download(String id) {
        super.download(id);
    }

    @Override
    public void checkUpdates(ChangeManager.ModelType type) {
        // Always forces a manifest fetch (updating is true), using the model type's name as the
        // component id.
        Logger.log("CM_ checkUpdates componentType:"+type);
        Logger.showBreakupLoadingTime("Time Taken : CM manifest download start");
        downloadManifest(type.name(),true);
        Logger.showBreakupLoadingTime("Time Taken : CM manifest download end");

    }

    /**
     * Continues an accepted update. If downloadManifest left a temp.manifest.json, the newer
     * manifest is already on disk, so it is loaded as "temp.app", made current and its package
     * downloaded. Without that file the manifest is fetched again, passing the updating flag
     * through.
     */
    public void checkDownloadPackage(String id, boolean updating) {
        Logger.log("CM_ checkDownloadPackage:"+updating);
        Logger.showBreakupLoadingTime("Time Taken : CM package download start");
        // read manifest and call download package here
        if(FileUtils.isExits(FileManager.getAppManifestBasePath() + "temp.manifest.json")) {
            Manifest manifest = loadAndGetManifest("temp.app");
            setManifest(manifest);
            Logger.log("CM_ checkDownloadPackage: download"+manifest.getVersion());
            download(id, updating, manifest);
        }
        else{
            Logger.log("CM_ checkDownloadPackage: downloadManifest"+updating);
            downloadManifest(id, updating);
        }
        Logger.showBreakupLoadingTime("Time Taken : CM package download end");

    }

    @Override
    public void download(String id, boolean updating, Manifest manifest) {
        // A manifest without a resource URL pattern has no package to fetch, so resource
        // completion is reported at once.
        if (manifest.hasResourceUrlPattern()) {
            download(id, updating);
        } else {
            AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.RESOURCE , DownloadState.COMPLETED));
        }
    }

    @Override
    public void downloadManifest(String id) {
        super.downloadManifest(id);
    }

    @Override
    public void downloadManifest(String id, boolean updating) {
        Logger.showBreakupLoadingTime("Time Taken : Manifest download start");
        Logger.log("CM_ isManifestDownloaded:" + isManifestDownloaded(id));
        Logger.log("CM_ isForceDownload:" + updating);
        Logger.log("CM_ updateManifest:" + updateManifest(Settings.APP_ID));
        // check manifest is exist or not
        if (!isManifestDownloaded(id) || updating) {
            Logger.showBreakupLoadingTime("downloadManifest Start:");
            // The If-None-Match header carries the current manifest version, so an unchanged
            // manifest comes back as NOT_MODIFIED in onError rather than in onSuccess.
            ZizeraRestManager.getRestManager().get(Settings.getAppManifestURL(), getAppManifestHeader(), new ZRestCallback<String>() {
                @Override
                public void onSuccess(String manifestJson) {
                    Logger.showBreakupLoadingTime("Time Taken : Manifest download end");

                    // Once a package download for an update has begun, later manifest responses
                    // are dropped, so they cannot overwrite the manifest or restart the flow.
                    if(ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.APP_IS_DOWNLOADING)
                    {
                        Logger.showBreakupLoadingTime("downloadManifest onSuccess:");
                        // Sets the update type only when both the stored and the received manifest
                        // have a version; otherwise the type from construction stays.
                        compareAppVersions(manifestJson);
                        Logger.log("CM_ isMajorUpdate:" + isMajorUpdate());
                        Logger.log("CM_ isMinorUpdate:" + isMinorUpdate());
                        Logger.log("CM_ isPatchUpdate:" + isPatchUpdate());
                        Manifest manifest = null;
                        Manifest tempManifest = null;
                        // During an update the new manifest goes to temp.manifest.json, so
                        // manifest.json still describes the installed package. With no update, the
                        // response replaces manifest.json directly.
                        if(isMinorUpdate() || isPatchUpdate() || isMajorUpdate()){
                            Logger.log("CM_ writeFile temp manifest:");
                            FileUtils.writeFile(manifestJson, FileManager.getAppManifestBasePath(), "temp.manifest.json");
                            tempManifest = loadAndGetManifest("temp.app");
                            setManifest(tempManifest);
                        }else{
                            Logger.log("CM_ writeFile manifest:");
                            FileUtils.writeFile(manifestJson, FileManager.getAppManifestBasePath(), "manifest.json");
                             manifest = loadAndGetManifest("app");
                            setManifest(manifest);
                        }
                        if (isMinorUpdate() || isPatchUpdate() || isMajorUpdate()) {
                            // Used only when the temp manifest has no version.
                            String newVersion = "1.0.0";
                            if(tempManifest.getVersion()!=null)
                            {
                                newVersion = tempManifest.getVersion();
                            }
                            Logger.log("CM_ newVersion :" +  newVersion);

                            AppUpdatesEvent.UpdateType type = null;
                            // Tested in the same major, minor, patch order that
                            // checkAppPackageVersion uses.
                            if(isMajorUpdate())
                            {
                                type = AppUpdatesEvent.UpdateType.MAJOR;
                            }else if(isMinorUpdate())
                            {
                                type = AppUpdatesEvent.UpdateType.MINOR;
                            }else if(isPatchUpdate())
                            {
                                type = AppUpdatesEvent.UpdateType.PATCH;
                            }
                            Logger.log("CM_ type :" +  type);
                            // If the update has already been accepted (START_APPLY_UPDATE), the
                            // package is fetched straight away without notifying listeners again.
                            if(ChangeManager.getInstance().getState() == ChangeManager.UPDATE_STATE.START_APPLY_UPDATE)
                            {
                                checkDownloadPackage(id,true);
                            }else {
                                try{

                               // getJSONObject throws when "entryApp" is missing. The catch below
                               // then ends this branch, and the update is neither applied nor
                               // announced.
                               JSONObject mStateHandlers = tempManifest.getStateHandlers();

                               JSONObject mEntryApp = mStateHandlers.getJSONObject("entryApp");

                                   String url = "";
                                if(mEntryApp.has("url"))
                                {
                                    url = mEntryApp.getString("url");
                                }
                                // Without a resource URL pattern there is no package to download,
                                // so the update is finalised at once. Otherwise listeners are
                                // asked whether to take it.
                                if(!tempManifest.hasResourceUrlPattern()) {
                                    appUpdated(false);
                                }else {
                                    Logger.showBreakupLoadingTime("Time Taken : CM update trigger start");
                                    notifyCmAppUpdate(id, newVersion, type, tempManifest.minAppVersion);
                                    Logger.showBreakupLoadingTime("Time Taken : CM update trigger end");
                                }
                                }catch(Exception e)
                                {
                                }
                            }
                        } else {
                            Logger.log("CM_ download pack :");
                            // No newer version: continue the normal load with the manifest just
                            // written, which either downloads the package or reports completion.
                            download(id, updating, manifest);
                        }
                    }




                }

                @Override
                public void onError(int errorcode, String errMessage) {
                    Logger.log("Error in downloading app manifest :" + errorcode + "," + errMessage+";isAppUpdating():"+isAppUpdating());

                    // NOT_MODIFIED means the stored manifest is current. An update in progress is
                    // marked READY_TO_RUN, and an app.error event with that code is still sent so
                    // listeners learn the check ended.
                    if( errorcode == ERRORCODE.NOT_MODIFIED.getCode()){
                        Logger.log("Error isAppUpdating() :" + isAppUpdating() + "," + errMessage);

                        if(isAppUpdating())
                        { ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.READY_TO_RUN);}

                        AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", ERRORCODE.NOT_MODIFIED.getCode(), ""));

                        return;
                    }

                    if(isAppUpdating())
                    {
                        // Read before the state becomes ERROR. Failure events are sent only if
                        // listeners had already been told of the update; a background check that
                        // fails earlier stays silent.
                        boolean wasNotified = ChangeManager.getInstance().getState() == ChangeManager.UPDATE_STATE.NOTIFIED_APP_UPDATE;
                        ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);

                        if(wasNotified) {
                            AppEventDispatcher.notify(new ApplicationEvent("app.update.failed",errorcode));
                            AppUpdatesEvent event  = new AppUpdatesEvent("app.update.failed");
                            // When the device is offline, the code becomes NO_NETWORK whatever the
                            // server returned.
                            errorcode = !NetworkManager.isNetworkAvailable() ? ERRORCODE.NO_NETWORK.getCode() : errorcode;
                            event.setErrorCode(errorcode);
                            AppEventDispatcher.notify(event);
                        }
                    }else {
                        // For a first load an empty message falls back to a generic resource
                        // string. No network overrides both the message and the code.
                        if (errMessage == null || errMessage.equalsIgnoreCase("")) {
                            errMessage = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
                        }
                        if (!NetworkManager.isNetworkAvailable()) {
                            errMessage = ResourceLoader.getString("dialogue.NO_INTERNET");
                            errorcode = ERRORCODE.NO_NETWORK.getCode();
                        }
                        AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorcode, errMessage));
                    }
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        } else {
            // The manifest exists and no update is forced. isManifestDownloaded is read again, and
            // if it is now false the fetch is repeated with updating set. A manifest with no
            // resource pattern needs no package; otherwise the stored manifest is loaded and the
            // package download starts, using this component's type as the id.
            if (!isManifestDownloaded(id)) {
                downloadManifest(id, true);
            } else if (ZizeraApplication.getAppManifest() != null && !ZizeraApplication.getAppManifest().hasResourceUrlPattern())
            {
                AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.RESOURCE , DownloadState.COMPLETED));
            }
            else {
                    setManifest(loadAndGetManifest("app"));
                    download(componentType, updating);
            }
        }
    }

    /**
     * Asks listeners whether to take an update. The callback on the AppUpdatesEvent starts the
     * package download when a listener supplies data, and on error marks an update in progress
     * CANCELLED_BY_USER.
     */
    private void notifyCmAppUpdate(final String id, String newVersion, AppUpdatesEvent.UpdateType type, String minAppVersion) {
        final AppUpdatesEvent event = new AppUpdatesEvent("app.updates", getCurrentVersion(), newVersion, type, minAppVersion);

        event.setCallBack(new DefaultServiceCallback() {
            @Override
            public void setData(@NonNull Object data) {
                Logger.log("CM_ setCallBack setData :" + data);
                    checkDownloadPackage(id,true);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.log("CM_ setCallBack onError :" + errorCode + ";" + errorMessage);
                if(isAppUpdating())
                {
                    ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.CANCELLED_BY_USER);
                }

            }
        });

        // Set before either event is sent, so a listener that answers at once, and the failure
        // branch in downloadManifest, both see NOTIFIED_APP_UPDATE.
        ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.NOTIFIED_APP_UPDATE);
        try
        {
            // The same facts sent as JSON in a plain ApplicationEvent. A JSON error skips only
            // this event; the AppUpdatesEvent below is still sent.
            JSONObject obj = new JSONObject();
            obj.put("version",getCurrentVersion());
            obj.put("newVersion",newVersion);
            obj.put("updateType",type);
            obj.put("minAppVersion",minAppVersion);
            AppEventDispatcher.notify(new ApplicationEvent("app.updates",obj));
        }catch(Exception err)
        {

        }

        AppEventDispatcher.notify(event);


    }

    /**
     * Reads the installed manifest from disk on every call. "1.0.0" is returned only when loading
     * throws; a null version is passed through unchanged.
     */
    private String getCurrentVersion(){
        String currentVersion = "1.0.0";
        try
        {
            final Manifest cManifest = loadAndGetManifest("app");
            currentVersion = cManifest.getVersion();
        }catch(Exception error)
        {

        }
        return  currentVersion;
    }

    @Override
    public void download(String id, boolean updating) {
        Logger.log("Inside download resourse..");
        Logger.log("CM_ isMajorUpdate():" + isMajorUpdate());
        Logger.log("CM_ isNoneUpdate():" + isNoneUpdate());
        Logger.log("CM_ mUpdateType():" + mUpdateType);
        // Cleared before the new attempt, so a failure from an earlier unzip does not block this
        // attempt's completion event.
        mPackageUnpackFailed = false;
        // Enqueued before downloadAppPackage runs, because that method may report the package done
        // right away. An entry added afterwards would stay in the counter map and keep it
        // non-empty.
        enqueueResourceToCounter(APP_COMPONENT_TYPE.APP_PACKAGE);
        downloadAppPackage(updating);

    }

    @Override
    public void unPackComponent(String component_type) {
        Logger.log("Start Unpacking Resources.... "+component_type);
        Logger.showBreakupLoadingTime("Time Taken : unzip start");

        ZipManager zipManager = new ZipManager();
        boolean status = false;
        // Only APP_PACKAGE is unpacked. Minor and patch updates use delta-app.zip, while major
        // updates and first loads use app.zip, matching the file name downloadAppPackage chose.
        if(component_type.equals(APP_COMPONENT_TYPE.APP_PACKAGE)){
            String pageZipFile = "";
            if(isMinorUpdate()|| isPatchUpdate() ) {
                pageZipFile = Settings.getAppResourceZipPath() + "delta-app.zip";
            }else
            {
                pageZipFile = Settings.getAppResourceZipPath() + "app.zip";
            }

            // The archive is extracted into its own folder and then removed. A missing archive
            // counts as success, which covers the path where downloadAppPackage skipped the
            // download because pages already existed.
            if (FileUtils.isExits(pageZipFile)) {
                status = zipManager.unZipNDelete(pageZipFile, Settings.getAppResourceZipPath());
            } else {
                status = true;
            }
            if (!status) {
                // Recorded so resourceDownloaded withholds the completion event. The code is
                // NO_RESPONSE unless the network is down. During an update the failure goes out as
                // app.update.failed with state ERROR instead of as app.error.
                mPackageUnpackFailed = true;
                int errorCode = ERRORCODE.NO_RESPONSE.getCode();
                String errorMsg = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
                if (!NetworkManager.isNetworkAvailable()) {
                    errorCode = ERRORCODE.NO_NETWORK.getCode();
                }
                if(!isAppUpdating()) {
                    AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCode, errorMsg));
                }else{
                    ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
                    AppUpdatesEvent event  = new AppUpdatesEvent("app.update.failed");
                    event.setErrorCode(errorCode);
                    AppEventDispatcher.notify(event);
                }
            }
        }

        Logger.showBreakupLoadingTime("Time Taken : unzip end");
    }

    /**
     * The id argument is not used.
     */
    @Override
    public boolean isManifestDownloaded(String id) {
          // In case the manifest is corrupted, also check that the physical file is available.
        return ZizeraApplication.getAppManifest() != null || FileUtils.isExits(FileManager.getAppManifestFilePath());
    }

    @Override
    public boolean validateResources() {
        // True only when a manifest exists and the page base path is a directory with at least one
        // entry. Any exception, including a null file listing, leaves the result false.
        boolean status = false;
        try {
            if (isManifestDownloaded(ChangeManager.ModelType.APPLICATIONS.name())) {
                // Check pages downloaded
                String pageBasePath = FileManager.getPageBasePath();
                if (FileUtils.isExits(pageBasePath)) {
                    File file = new File(pageBasePath);
                    if (file.isDirectory() && file.listFiles().length > 0) {
                        status = true;
                    }
                }
            }

        } catch (Exception error) {

        }

        return status;
    }

    private void downloadAppPackage(boolean updating) {
        Logger.showBreakupLoadingTime("Time Taken : package download start");
        Logger.log("APPINIT_ Zizera App Res path : " + FileUtils.isExits(Settings.getAppResourceZipPath()));
        // Existing pages are reused when not updating: the package counts as downloaded at once
        // and nothing is fetched.
        if ( (FileUtils.isExits(FileManager.getPageBasePath()) && !updating)) {
            resourceDownloaded(APP_COMPONENT_TYPE.APP_PACKAGE);
            Logger.showBreakupLoadingTime("Time Taken : package download end");
            return;
        }

        // A first load reports 10% progress. An update instead moves ChangeManager to
        // APP_IS_DOWNLOADING, which makes downloadManifest ignore later manifest responses.
        if(!isAppUpdating()) {
            AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 10));
        }
        else {
            ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.APP_IS_DOWNLOADING);
        }

        String url = "";

        String resourceUrl = "";
        try{
            Manifest manifest = getManifest();
            if(manifest!=null)
            {

                // The pattern is filled with the default values plus this manifest's version and
                // id. A JSONException leaves resourceUrl empty, which selects the library URL
                // fallback below.
                if(manifest.getmJson().has("resource_url_pattern"))
                {
                     HashMap<String, String> paramsMap = Settings.getDefaultUrlPatternValues();
                    paramsMap.put("version",manifest.getmJson().getString("version"));
                    paramsMap.put("appid", manifest.getmJson().getString("id"));
                    resourceUrl = manifest.getmJson().getString("resource_url_pattern");
                   resourceUrl = URLUtils.getUrlByPattern( resourceUrl,paramsMap);
               }
            }

        }catch (JSONException e)
        {

        }
        Logger.log("APPINIT_ downloadAppPackage Url: "+url+";;RESOURCE_URL_PATTERN:"+resourceUrl);
         Logger.log("APPINIT_ url to download App package :" + url);
         // The log lines above print url before this assignment, while it is still empty.
         url = resourceUrl;

        String bundleName = "app.zip";
        if(isMajorUpdate())
        {
            bundleName = "app.zip";
        }else if(isMinorUpdate() || isPatchUpdate()){
            bundleName = "delta-app.zip";
        }
         // mManifest must already be set, because its version is read here without a null check.
         // Progress is sent both as an ApplicationEvent and as an AppUpdatesEvent.
         AppEventDispatcher.notify(new ApplicationEvent("app.update.progress", mManifest.getVersion()));
         AppEventDispatcher.notify(new AppUpdatesEvent("app.update.progress", mManifest.getVersion()));

        Logger.showBreakupLoadingTime("downloadpackage addToQueue:");


        try {
            // A leftover archive from an earlier attempt is deleted first; errors while deleting
            // are ignored.
            if ( FileUtils.isExits(Settings.getAppResourceZipPath() + bundleName))
            {
                FileUtils.deleteFile(Settings.getAppResourceZipPath() + bundleName);

            }
        } catch (Exception e) {
        }

        // Without a pattern URL, the bundle comes from the library URL for the manifest's minimum
        // JS version, with the bundle name appended.
        if(resourceUrl.isEmpty())
        {
            url = Settings.getZizeraLibUrl("",getManifest().getMinJsVersion());
            url+=bundleName;
        }
        // Example: for a minor update, ".../2.1.0/app.zip" becomes ".../2.1.0/delta-app.zip". When
        // the bundle is app.zip, nothing changes.
        url = url.replace( "app.zip",bundleName);

        ZizeraDownloadManager.Request request = new ZizeraDownloadManager.Request(url, Settings.getAppResourceZipPath() + bundleName);
        // The queue sends this event when the file finishes or fails. assetDownloadEvent then
        // unzips the file and settles the counter.
        AssetDownloadEvent assetDownloadEvent = new AssetDownloadEvent(APP_COMPONENT_TYPE.APP_PACKAGE);
        assetDownloadEvent.setAssetType(AssetDownloadEvent.Type.ZIP);
        request.setEventToDispatch(assetDownloadEvent);
        // Cached copies are allowed only for a first load; an update always fetches afresh.
        request.setCanUseCache(!updating);
        ZizeraDownloadManager.getDownloadManager().addToQueue(request);
    }

    public boolean isAppUpdatedFromPlayStore() {
        String mCurrVersionName = PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());
        String mOldVersionName = getAppVersion();
        Logger.log("HitsCounter::mCurrVersionName:" + mCurrVersionName);
        Logger.log("HitsCounter::mOldVersionName:" + mOldVersionName);
        // Stored "1.2.0" with installed "1.3.0" gives true. An empty stored value, as on a first
        // run, gives false, and so do names that differ only in case.
        return mOldVersionName != null && !mOldVersionName.equalsIgnoreCase("")
                && !mCurrVersionName.equalsIgnoreCase(mOldVersionName);
    }

    // get the version header to handle cached response
    private HashMap<String, String> getAppManifestHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The header is added only when both the manifest file and the in-memory manifest exist;
        // otherwise the request carries no headers. A missing version key only prints the stack
        // trace.
        if (FileUtils.isExits(FileManager.getAppManifestFilePath()) &&  ZizeraApplication.getAppManifest() != null) {
            try {
                headers.put("If-None-Match", ZizeraApplication.getAppManifest().getmJson().getString("version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headers;
    }

    private void compareAppVersions(String json) {
        Manifest oldManifest = new Manifest(), newManifest = new Manifest();
        // The old manifest is the installed manifest.json, not a temp manifest. An unparsable
        // response leaves newManifest without a version, and the comparison is skipped.
        if(FileUtils.isExits(FileManager.getAppManifestFilePath())) {
            oldManifest.load(FileManager.getAppManifestFilePath());
        }
        try {
            newManifest.load(new JSONObject(json));
        } catch (JSONException e) {

        }
        if (oldManifest.getVersion() != null && newManifest.getVersion() != null) {
               checkAppPackageVersion(oldManifest, newManifest);
        }
    }

    private void checkAppPackageVersion(Manifest currentManifest, Manifest newManifest) {
            Version currentVersion = new Version(currentManifest.getVersion());
            Version newVerion = new Version(newManifest.getVersion());

            // Parts are compared major first, and the first comparison that returns 1 decides the
            // type. If none returns 1, as with equal versions, the update type stays unchanged.
            if (newVerion.compareMajor(currentVersion) ==1) {
                setUpdateType(ChangeManager.UpdateType.MAJOR);
            } else if(newVerion.compareMinor(currentVersion) ==1)
            {
                setUpdateType(ChangeManager.UpdateType.MINOR);
            } else if(newVerion.comparePatch(currentVersion) ==1)
            {
                setUpdateType(ChangeManager.UpdateType.PATCH);
            }
            Logger.log("CM_ App Package Version :"+currentVersion+" > "+newVerion);
        }

    /**
     * Prefers the system core's "min-version". When that is absent, or reading it throws, it
     * returns the minimum JS version.
     */
    private String getAppPackageVersion(Manifest manifest) {
        try {
            if(manifest.getSystemCore()!=null)
            {
                if(manifest.getSystemCore().has("min-version")) {
                    return manifest.getSystemCore().getString("min-version");
                }
            }
        } catch (Exception e) {
        }
        return manifest.getMinJsVersion();
    }

    /**
     * DownloadManager callback. Executes once we are notified for the downloaded resource
     *
     * @param resourceId
     */
    @Override
    public void resourceDownloaded(String resourceId) {
        Logger.log("Resource downloaded - " + resourceId);

        // Each call decrements the id's counter, and an id without a counter counts as finished.
        // Example: a count of 2 drops to 1 and nothing happens; the next call reaches 0 and
        // removes the entry. Only when no id is left does a first load announce completion (unless
        // unzipping failed) or an update get applied.
        AtomicInteger counter = enqueuedResourceCounter.get(resourceId);
        if( counter == null || (counter!=null && counter.decrementAndGet() <=0 )){
            if (enqueuedResourceCounter.containsKey(resourceId)) {
                enqueuedResourceCounter.remove(resourceId);
            }
            Logger.log("enqueuedResourceCounter => " + enqueuedResourceCounter);

            if (enqueuedResourceCounter.size() <= 0) { // All resources are downloaded
                if (!isAppUpdating()) {
                    if (!mPackageUnpackFailed) {
                        AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.RESOURCE , DownloadState.COMPLETED));
                    }
                }else
                {
                    appUpdated(true);
                }
            }
        }
    }

    /**
     * Applies a downloaded update unless it has already failed or been cancelled by the user. It
     * reloads translations in the background, flags pages for re-render and reload, and sets
     * READY_TO_RUN before sending the completion events.
     */
    private void appUpdated(boolean checkInvoked) {
        if (ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.ERROR && ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.CANCELLED_BY_USER) {
                Logger.log("CM_ enqueuedResourceCounter isAppUpdating READY_TO_RUN=> " + enqueuedResourceCounter);
                renameFolder("app");
                Logger.showBreakupLoadingTime("LoadTranslationJob start");
                // Translation errors are only logged and do not undo the update.
                ZizeraJobManager.getDefaultJobManager().addJobInBackground(new LoadTranslationJob(UserPreferences.getLocale(), UserPreferences.getRegion(), new IServiceCallBack() {
                    @Override
                    public void setData(@NonNull Object data) {
                        Logger.log("CM_ LoadTranslationJob setData=> " + data);
                        Logger.showBreakupLoadingTime("LoadTranslationJob end");
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        Logger.log("CM_ LoadTranslationJob onError=> " + code + ";errorMessage::" + errorMessage);
                    }
                } ,false));
                setForceRerender();
                SettingsInitializer.initImageVersions();
                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.READY_TO_RUN);
                AppEventDispatcher.notify(new ApplicationEvent("app.update.completed", mManifest.getVersion()));
                AppEventDispatcher.notify(new AppUpdatesEvent("app.update.completed", mManifest.getVersion()));
        }
    }


    /**
     * component listener, which is used to listen the component download events
     */
    BackgroundEventListener<ComponentDownloadEvent> componentDownloadEvent = new BackgroundEventListener<ComponentDownloadEvent>(ComponentDownloadEvent.class) {
        @Override
        public void process(final ComponentDownloadEvent componentDownloadEvent) {

            Logger.log("CM_ coming inside AppManager "+componentDownloadEvent.getStatus() +"  , "+componentDownloadEvent.getType());
           // Only a finished RESOURCE download counts, and only the manager loading the app
           // completes the load: the update check's manager, kept while an update is notified,
           // listens too. The state is persisted as READY_TO_USE between the 25% and 100% events,
           // and the listener removes itself, so this runs once per registration.
           if (AppManager.this == ZizeraApp.getAppMgr() && componentDownloadEvent.getType() == ComponentDownloadEvent.Type.RESOURCE && componentDownloadEvent.getStatus() == DownloadState.COMPLETED) {
               AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 25));
                setAppState(State.READY_TO_USE);
                AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
                // Because initialiseListeners checks isListening, a later init on this manager
                // registers the listener again.
                AppEventDispatcher.ignore(this);
            }
        }
    };

    HashMap<String, Version> mThemesUpdateList = null;

    BackgroundEventListener<NetworkErrorEvent> networkErrorEventBackgroundEventListener = new BackgroundEventListener<NetworkErrorEvent>(NetworkErrorEvent.class) {
        @Override
        public void process(NetworkErrorEvent networkErrorEvent) {
            // During an update, a network error ends the update with ChangeManager state ERROR and
            // persists READY_TO_USE. Otherwise it becomes app.error.
            if (isAppUpdating())
            {
                Logger.log("APP STATE > : READY_TO_USE on netwok error");
                setAppState(State.READY_TO_USE);
                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
            }else{
                // While the network is up, the event's own message is kept, paired with the
                // UNKNOWN_ERROR code.
                String errorMsg = networkErrorEvent.getErrorMessage();
                int errorCode = ERRORCODE.UNKNOWN_ERROR.getCode();
                if (!NetworkManager.isNetworkAvailable()) {
                    errorMsg = ResourceLoader.getString("dialogue.NO_INTERNET");
                    errorCode = ERRORCODE.NO_NETWORK.getCode();
                }

                AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCode, errorMsg));
            }

        }

    };

    BackgroundEventListener<AppLocaleSetEvent> appLocaleSetEventListener = new BackgroundEventListener<AppLocaleSetEvent>(AppLocaleSetEvent.class) {
        @Override
        public void process(AppLocaleSetEvent appLocaleSetEvent) {
            Logger.log("Get downloadManifest(\"application\");ting event listener for app locale set " + appLocaleSetEvent.getEventStatus() + ";getAppState():::" + getAppState());
            if (appLocaleSetEvent.getEventStatus() == EventStatus.SUCCESS) {
                // Translations are loaded directly only for a launch from pages on disk, with a
                // manifest loaded and no download pending. Any other success fetches the manifest,
                // which leads into the download path.
                if (ZizeraApplication.getAppManifest() != null && Settings.launchWithPreBundled && (getAppState() != State.DOWNLOADING)) {

                     // With an empty locale id, nothing more is done on this path.
                     if (!"".equals(UserPreferences.getLocaleId())) {
                    Logger.showBreakupLoadingTime("READY_TO_USE UserPreferences.getLocaleId()" + UserPreferences.getLocaleId());
                         Logger.log("APP STATE : READY_TO_USE");
                        setAppState(AppManager.State.READY_TO_USE);
                    Logger.showBreakupLoadingTime("AppLocaleSetEvent LoadTranslationJob start");
                    ZizeraJobManager.getDefaultJobManager().addJobInBackground(new LoadTranslationJob(UserPreferences.getLocale(), UserPreferences.getRegion(), new IServiceCallBack() {
                        @Override
                        public void setData(@NonNull Object data) {
                            Logger.showBreakupLoadingTime("LoadTranslationJob End setData");
                            Logger.log("AppLocaleSetEvent AppLocaleSetEvent :: setData:data:" + data);
                            // The 100% event comes from this callback after translations load,
                            // whereas the 85% event below is sent as soon as the job is queued.
                            AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            Logger.showBreakupLoadingTime("AppLocaleSetEvent LoadTranslationJob onError");
                            Logger.log("AppLocaleSetEvent :: onError:code:" + code + ";errorMessage:" + errorMessage);
                            String errorMsg = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
                            int errorCode = ERRORCODE.UNKNOWN_ERROR.getCode();
                            if (!NetworkManager.isNetworkAvailable()) {
                                errorMsg = ResourceLoader.getString("dialogue.NO_INTERNET");
                                errorCode = ERRORCODE.NO_NETWORK.getCode();
                            }
                            AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCode, errorMsg));
                        }
                    } ,false));
                    AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 85));
                    }
                } else {
                    Logger.log("APP STATE : DOWNLOADING App manifest");
                    setAppState(State.DOWNLOADING);
                    AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 10));
                    // The single-argument overload delegates to ComponentManager.
                    downloadManifest("application");
                }
            } else {
                // A failed locale setup is reported as app.error, with UNKNOWN_ERROR, or
                // NO_NETWORK when offline.
                String errorMsg = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
                int errorCode = ERRORCODE.UNKNOWN_ERROR.getCode();
                if (!NetworkManager.isNetworkAvailable()) {
                    errorMsg = ResourceLoader.getString("dialogue.NO_INTERNET");
                    errorCode = ERRORCODE.NO_NETWORK.getCode();
                }
                AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCode, errorMsg));
            }
        }
    };

    BackgroundEventListener<AssetDownloadEvent> assetDownloadEvent = new BackgroundEventListener<AssetDownloadEvent>(AssetDownloadEvent.class) {
        @Override
        public void process(AssetDownloadEvent assetDownloadEvent) {
            Logger.log("Downloaded asset : " + assetDownloadEvent.getDownloadID());
            // Only the app package is handled; downloads with other ids reach this listener and
            // are ignored.
            if (assetDownloadEvent.getDownloadID().equals(APP_COMPONENT_TYPE.APP_PACKAGE)) {
                if (assetDownloadEvent.getStatus() == DownloadState.COMPLETED) {
                    Logger.showBreakupLoadingTime("downloadpackage download COMPLETED:");
                    // Unzipping runs first so that a failure sets mPackageUnpackFailed before
                    // resourceDownloaded decides whether to announce completion.
                    unPackComponent(assetDownloadEvent.getDownloadID());
                    resourceDownloaded(assetDownloadEvent.getDownloadID());

                } else if (assetDownloadEvent.getStatus() == DownloadState.FAILED) {
                    Logger.log("Failed to download app repository reason:" + assetDownloadEvent.getMessage());
                    if(!isAppUpdating()) {
                        // A first load reports the download's own message and code, falling back
                        // to a generic message. When offline, NO_NETWORK overrides both.
                        String errorMsg = assetDownloadEvent.getMessage() != null && !assetDownloadEvent.getMessage().equalsIgnoreCase("") ? assetDownloadEvent.getMessage() : ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
                        int errorCode = assetDownloadEvent.getErrorCode();

                        if (!NetworkManager.isNetworkAvailable()) {
                            errorMsg = ResourceLoader.getString("dialogue.NO_INTERNET");
                            errorCode = ERRORCODE.NO_NETWORK.getCode();
                        }
                        AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCode, errorMsg));
                    }else{
                        // Setting ERROR here makes appUpdated refuse to apply this update. The
                        // failure is then sent on both event channels.
                        ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);

                        AppEventDispatcher.notify(new ApplicationEvent("app.update.failed",assetDownloadEvent.getErrorCode()));
                        AppUpdatesEvent event  = new AppUpdatesEvent("app.update.failed");
                        int errorCode = assetDownloadEvent.getErrorCode();
                        errorCode = !NetworkManager.isNetworkAvailable() ? ERRORCODE.NO_NETWORK.getCode() : errorCode;
                        event.setErrorCode(errorCode);
                        AppEventDispatcher.notify(event);
                    }
                }
            }
        }
    };

}

/*
 * Runs an Android activity's lifecycle for screens whose content is a web page view. The
 * constructor registers the activity as current and runs onCreate. onCreate takes the page id, sub
 * state, parameters, settings and back history either from the saved Bundle or from intent extras,
 * applies the orientation, locale and theme they carry, and then starts the activity's event
 * listeners. Loading goes through a page view shared statically by every delegate. The other
 * lifecycle callbacks pause and restart listeners, register and unregister the web view's
 * receiver, and send page pause, resume, offline, orientation and back-button events through
 * AppEventDispatcher. Back presses either clear AppHistory, raise a back-button event for the web
 * page, or step back through AppHistory for native activities.
 */
package com.ec.zizera.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraActivityEventListeners;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.animation.TransitionHelper;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.HistoryCaptureEvent;
import com.ec.zizera.internal.event.ShowToastEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.SoftKeyboardStateWatcher;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.URLUtils;

import de.greenrobot.common.StringUtils;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraLifecycleDelegate implements IZizeraLifecycle {

    public static int SPLASH_TIME_OUT = 500;
    /**
     * Static and shared by every delegate: setWebView on any instance replaces the page view all
     * instances load into, and onResume puts back the resumed activity's own.
     */
    public static ZizeraPageView mZPageView;
    /**
     * This delegate's own page view, held apart from the shared static field so onResume can put
     * it back after another activity's delegate has replaced the shared one.
     */
    private ZizeraPageView mOwnPageView;
    /**
     * Written to and read from the bundle under "native_activity". onBackPressed uses it to choose
     * between raising a back-button event (false) and stepping back through AppHistory itself
     * (true).
     */
    protected boolean isNativeActivity = false;
    Activity mContext;
    ZizeraActivityEventListeners zEvents;
    Bundle savedInstanceState;
    public boolean isRTL;
    private boolean hasStarted = false;
    private boolean mZizeraApplicationOpened = false;
    private ZProgressView mProgressView;
    /**
     * Page id, sub state and parameters that loadUrl() with no arguments passes to the page view.
     * onCreate fills them from saved state or intent extras, and onSaveInstanceState writes them
     * back.
     */
    private String mCurrentPageId, mCurrentFragment, type;
    private JSONObject mParams;
    public ZizeraWebView mZWebView;
    /**
     * Set true in onPause and false only at the very end of onResume. It is volatile so a read on
     * any thread sees the latest write. While it is true, onBackPressed ignores the key.
     */
    private volatile boolean isActivityInBackground = false; /*
     * on_pause / on_resume
     */
    private volatile boolean canLaunchBootstrap;

    /**
     * The activity is registered with ZizeraApplication before onCreate runs. Building the
     * delegate from the activity's own onCreate is therefore the whole creation step, since
     * onCreate is called right here.
     */
    public ZizeraLifecycleDelegate(Activity context, Bundle savedInstanceState) {
        mContext = context;
        this.savedInstanceState = savedInstanceState;
        ZizeraApplication.setActivity(context);
        onCreate(context, savedInstanceState);
    }

    public Activity getContext() {
        return mContext;
    }


    public ZizeraWebView getWebView() {
        return mZWebView;
    }

    /**
     * Sets the shared static view, this instance's own copy, and the inner ZizeraWebView that
     * save, reload, receiver and destroy calls act on. Each non-null view also gets a
     * soft-keyboard watcher. Passing null clears the shared field as well, even when it held
     * another delegate's view.
     */
    public void setWebView(ZizeraPageView webView) {
        if (webView != null) {
            mZPageView = webView;
            mOwnPageView = webView;
            mZWebView = webView.getZizeraWebView();
            handleSoftKeyBoard(webView);
        } else {
            mZPageView = null;
            mOwnPageView = null;
            mZWebView = null;
        }
    }

    /**
     * A URL must pass URLUtil.isValidUrl, and a file URL must also pass URLUtils.isValidFileUrl.
     * Otherwise an "app.error" event with "Page not found" is raised and nothing loads. For
     * example, an https URL loads at once, while a file URL rejected by the file check only raises
     * the error. Loading needs the shared page view to be set.
     */
    public void loadUrl(String url) {
        if (URLUtil.isValidUrl(url)) {
            if (((URLUtil.isFileUrl(url)) && (!URLUtils.isValidFileUrl(url)))) {
                AppEventDispatcher
                        .notify(new ApplicationErrorEvent(
                                "app.error",
                                ERRORCODE.UNKNOWN_ERROR
                                        .getCode(),
                                "Page not found"));
            } else {
                mZPageView.loadUrl(url);
            }
        } else {
            AppEventDispatcher
                    .notify(new ApplicationErrorEvent(
                            "app.error",
                            ERRORCODE.UNKNOWN_ERROR
                                    .getCode(),
                            "Page not found"));
        }
    }

    /**
     * Switches the current state to the viewer: page id "app-viewer", fragment "viewer", and
     * params {publicationId, scope}. It then loads that state. Because the fields are replaced, a
     * later onSaveInstanceState records the viewer page rather than the one shown before.
     */
    public void loadUrl(String storyId, String page) {
        try {
            JSONObject params = new JSONObject();
            params.put("publicationId", storyId);
            params.put("scope", page);
            setCurrentPageId("app-viewer");
            setCurrentFragment("viewer");
            setParams(params);
            loadUrl();
        } catch (Exception e) {
        }
    }

    /**
     * Goes straight to the shared static page view, so it loads into whichever view was set or put
     * back last.
     */
    public void loadUrl(String id, String fragment, JSONObject params) {
        mZPageView.loadUrl(id, fragment, params);
    }

    /**
     * Uses whatever setCurrentPageId, setCurrentFragment and setParams, or onCreate, left in the
     * fields. Params may be null.
     */
    public void loadUrl() {

        loadUrl(getCurrentPageId(), getCurrentFragment(), getCurrentParams());
    }

    /**
     * When the keyboard opens, the current activity's window leaves fullscreen:
     * FORCE_NOT_FULLSCREEN is added and FULLSCREEN is cleared. When it closes, the reverse is
     * done. Each change is also reported to the page as KEYBOARD_SHOWN or KEYBOARD_CLOSED. The
     * window comes from ZizeraApplication.getActivity(), not mContext.
     */
    private void handleSoftKeyBoard(View view) {

        try {

            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(view);
            softKeyboardStateWatcher.addSoftKeyboardStateListener(
                    new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {

                        @Override
                        public void onSoftKeyboardOpened(int keyboardHeight) {

                            try {

                                ZizeraApplication.getActivity().getWindow()
                                        .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                ZizeraApplication
                                        .getActivity()
                                        .getWindow()
                                        .clearFlags(
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                                JSONObject jsonObject = new JSONObject();
                                // The height is sent as a string, so a 640 px keyboard gives
                                // {"keyboardHeight":"640"}. On close the value is "0".
                                jsonObject.put("keyboardHeight", ""
                                        + keyboardHeight);
                                Logger.log("SOFTKEYBOARD onSoftKeyboardOpened::"
                                        + jsonObject.toString());
                                AppEventDispatcher
                                        .notify(new ApplicationEvent(
                                                DeviceEvent.KEYBOARD_SHOWN.toString(),
                                                jsonObject));

                            } catch (Exception e) {

                                Logger.error("onSoftKeyboardOpened:Exception:" + e);
                            }

                        }

                        @Override
                        public void onSoftKeyboardClosed() {

                            try {

                                ZizeraApplication.getActivity().getWindow()
                                        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                ZizeraApplication
                                        .getActivity()
                                        .getWindow()
                                        .clearFlags(
                                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("keyboardHeight", "0");
                                Logger.log("SOFTKEYBOARD onSoftKeyboardClosed::"
                                        + jsonObject);
                                AppEventDispatcher
                                        .notify(new ApplicationEvent(
                                                DeviceEvent.KEYBOARD_CLOSED.toString(),
                                                jsonObject));

                            } catch (Exception e) {

                                Logger.error("onSoftKeyboardClosed:Exception:"
                                        + e);
                            }
                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Runs on every resume but acts only when AppManager allows a reload and a web view exists.
     * The flag is reset before reloading, so the next resume does nothing unless the flag is set
     * again. Then an "app.page.update" event is sent, the cache is cleared and the page reloads.
     */
    public void refreshWebView() {
        try {

            if (AppManager.canReload() && getWebView() != null) {
                Logger.log("APP PAGE FORCE RENDER..." + getWebView().getUrl());
                AppManager.resetReload();
                AppEventDispatcher.notify(new ApplicationEvent("app.page.update", new JSONObject()));
                mZWebView.clearCache(true);
                mZWebView.reload(1);
            }
        } catch (Exception e) {

        }
    }

    //region IZizeraLifecycle
    private enum ORIENTATION {
        PORTRAIT("portrait"), LANDSCAPE("landscape");
        private String name = "";

        private ORIENTATION(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Does nothing while the current activity is finishing. The request is posted to the UI
     * thread. Any value other than the portrait or landscape constant, for example
     * SCREEN_ORIENTATION_SENSOR, becomes SCREEN_ORIENTATION_UNSPECIFIED.
     */
    @Override
    public void setOrientation(final int orientation) {


        if (!ZizeraApplication.getActivity().isFinishing()) {

            ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        Logger.log("direction PORTRAIT");

                        ZizeraApplication.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        Logger.log("direction LANDSCAPE");

                        ZizeraApplication.getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        Logger.log("direction auto");

                        ZizeraApplication.getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate(mContext, savedInstanceState);

    }

    /**
     * Writes the keys onCreate reads back: pageID, the web view's own history (when it has one),
     * subState, parameters, the settings, native_activity and back_history. subState is the text
     * after '#' in the current URL, so ".../index.html#guide/filters/" stores "guide/filters/".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.log("ECS:: Inside onSaveInstanceState for page " + mCurrentPageId + " , " + mCurrentFragment + " , " + mParams);
        outState.putString("pageID", mCurrentPageId);
        if (getWebView() != null) {

            if (getWebView().containsHistory()) {
                /*using NEW protocol,where the webview history is stored*/
                getWebView().save(outState);
            }
            /*
             * Capturing sub state ex:guide url
             * #<guide>/filters/
             */
            String webViewUrl = getWebView().getUrl();

            if (webViewUrl != null && webViewUrl.contains("#")) {

                String state = StringUtils.fastSplit(
                        webViewUrl, '#')[1];
                outState.putString("subState", state);
            }
        }

        /*
         * saving the parameters in bundle
         */

        if (mParams != null) {
            outState.putString("parameters", mParams.toString());
        }

        /*
         * saving the settings
         */
        SettingsInitializer.save(outState);
        /*
         * Store native activity
         */
        outState.putBoolean("native_activity", isNativeActivity);

        // The static history stack is stored whole. onCreate restores it only while the static
        // field is null, as it is after the process has been recreated.
        outState.putSerializable("back_history", AppHistory.mHistoryStack);

    }

    /**
     * Records whether the target component is inside this app's package, then launches the intent.
     */
    @Override
    public void startActivity(Intent intent) {
        /*
         * checking whether its a ZizeraApplication
         */
        checkIfZizeraApplicationSame(intent);
        mContext.startActivity(intent);
    }

    /**
     * Stops every event listener, destroys the web view and then finishes the activity. If any
     * step throws, the later steps, including finishing the activity, are skipped and the error is
     * only logged.
     */
    @Override
    public void finish() {
        try {
            Logger.log("HISTORY_ Insdie finish Zizera for " + mCurrentPageId);
            zEvents.ignoreAll();
            zEvents.ignoreRest();
            Logger.log("HISTORY_ Inside on finish end");
            destroyWebView();
            mContext.finish();

        } catch (Exception e) {

            Logger.error("ECS:: finish::" + e.getMessage());

        }

    }

    /**
     * There are two paths before the common setup. With saved state, the fields are restored, or
     * the app is restarted when it was destroyed or no page id was saved. Without saved state, the
     * intent extras are read. Both paths then set the transition, register the activity, set up
     * the state handler, start the listeners, and work out RTL, the offline toast and the theme.
     */
    public void onCreate(Activity context, Bundle savedInstanceState) {

        mContext = context;
        // zEvents is created before the restore path can return early, so finish and onDestroy can
        // still call ignoreAll on it after a restart.
        zEvents = new ZizeraActivityEventListeners(this);
        Logger.log("ECS:: checking for tablet isTablet >>" + SystemUtils.isTablet(mContext) + " " + mCurrentPageId);
        Logger.log("HISTORY savedInstanceState =>" + savedInstanceState);

        /*
         * if there is saved state available
		 */
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("pageID")) {
                setCurrentPageId(savedInstanceState.getString("pageID"));
            }
            /*
             * If app is destroyed, restart it and close this page
			 */
            if (ZizeraApp.isDestroyed() || getCurrentPageId() == null) {

                ZizeraApp.restart();
                mContext.finish();

                return;
            }
        /*
         * Start pending jobs if any and initialise the download and analytics managers
		 */
            ZizeraJobManager.initPendingJobs();
            ZizeraDownloadManager.getDownloadManager();
            AnalyticsManager.getInstance();

            // The saved URL sub state becomes the current fragment, so the page reopens at the
            // same inner state.
            if (savedInstanceState.containsKey("subState")) {
                setCurrentFragment(savedInstanceState.getString("subState"));

            }
            /*
             * Retrieving the params
			 */
            if (savedInstanceState.containsKey("parameters")) {
                // Unparsable saved parameters leave mParams as it was.
                try {
                    mParams = new JSONObject(
                            savedInstanceState.getString("parameters"));
                } catch (JSONException e) {
                }
            }
                    /*
                     * restoring the settings
					 */
            SettingsInitializer.restore(savedInstanceState);
            if (savedInstanceState.containsKey("native_activity")) {
                isNativeActivity = savedInstanceState.getBoolean("native_activity");
            }
            if (savedInstanceState.containsKey("back_history")) {
                // A non-null static stack means this process still holds live history, and that
                // history wins over the bundle copy.
                if (AppHistory.mHistoryStack == null) {
                    AppHistory.mHistoryStack = (Stack<ZUrl>) savedInstanceState.getSerializable("back_history");
                }
            }

            Logger.log("history " + AppHistory.mHistoryStack);

            // Case-insensitive mapping: "landscape" and "portrait" pick those orientations, and
            // any other string gives unspecified. If parsing fails, the orientation stays
            // unchanged and mParams keeps any earlier value.
            if (savedInstanceState.containsKey("orientation")) {
                Logger.log("inside orientation saved instance >>");
                try {
                    mParams = new JSONObject(
                            savedInstanceState.getString("parameters"));
                    if (mParams.has("orientation")) {

                        String mode = mParams.getString("orientation");

                        if (mode.equalsIgnoreCase("landscape")) {

                            ZizeraApplication.getInstance().setOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (mode.equalsIgnoreCase("portrait")) {

                            ZizeraApplication.getInstance().setOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        }else {

                                ZizeraApplication.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                } catch (JSONException e) {
                }


            }
            // Only the restore path marks the app as initialised here.
            AppManager.setAppInitialised();

        }


        /*
         * check whether the activity is created with data through intent
		 */
        if (mCurrentPageId == null) {


            /*
             * check intent data for the sub state
             */
            if (mContext.getIntent().getExtras() != null) {
                if (mContext.getIntent().getExtras().containsKey("subState")) {
                    setCurrentFragment(mContext.getIntent().getStringExtra("subState"));

                }
            }

            /*
             * check intent data for page ID
			 */
            if (mContext.getIntent().getExtras() != null) {
                if (mContext.getIntent().getExtras().containsKey("pageID")) {
                    setCurrentPageId(mContext.getIntent().getStringExtra("pageID"));
                }
            }
            /*
             * checking for any parameters in the intent data
			 */
            if (mContext.getIntent().getStringExtra("parameters") != null) {
                try {
                    mParams = new JSONObject(mContext.getIntent()
                            .getStringExtra("parameters"));

                    if (mParams.has("orientation")) {

                        String mode = mParams.getString("orientation");

                        if (mode.equalsIgnoreCase("landscape")) {

                            ZizeraApplication.getInstance().setOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (mode.equalsIgnoreCase("portrait")) {

                            ZizeraApplication.getInstance().setOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        } else {

                            ZizeraApplication.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                    // Runs only when both locale and region are present. If locale is not a JSON
                    // object, getJSONObject throws and the rest of this block is skipped.
                    if (mParams.has("locale") && mParams.has("region")) {
                        JSONObject localeObj = mParams.getJSONObject("locale");
                        String localeCode = UserPreferences.getLocaleCode(localeObj, false);
                        Logger.log("Inside mParams in ZizeraActivity >>" + mParams);
                        // Only a locale code seen before is applied through UserPreferences.set.
                        // The callback reports success or failure as an AppLocaleSetEvent.
                        if (UserPreferences.isVisited(localeCode)) {
                            Logger.log("Inside mParams in ZizeraActivity already visited >>" + mParams);
                            JSONObject object = new JSONObject();
                            try {
                                object.put("locale", mParams.get("locale").toString());
                                object.put("region", mParams.get("region").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserPreferences.set(object, new IServiceCallBack() {
                                @Override
                                public void setData(Object data) {

                                    Logger.log("Inside mParams in ZizeraActivity local set >>");
                                    AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
                                }

                                @Override
                                public void onError(int statusCode, String error) {
                                    AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(statusCode)));
                                }
                            }, true);
                        }

                        // For every locale and region pair, the values are stored in
                        // "user_preferences" and the default ResourceLoader switches to that
                        // locale. The keys are then removed, so later loads and saved state no
                        // longer carry them.
                        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
                        ZizeraPreferences.put("locale", mParams.get("locale").toString());
                        ZizeraPreferences.put("region", mParams.get("region").toString());
                        ResourceLoader.setDefault(ResourceLoader.getInstance(UserPreferences.getLocaleCode(localeObj, false)));
                        mParams.remove("locale");
                        mParams.remove("region");
                    }


                } catch (JSONException e) {

                }


            }

            Logger.log("Inside getIntent " + mCurrentPageId + "," + mCurrentFragment + "," + mParams);
        }

        TransitionHelper.animate(AppConfig.TRANSITION_TYPE,
                mContext);

        ZizeraApplication.setActivity(mContext);
        Logger.log("HISTORY_ onCreate ZizeraActivity:" + ZizeraApplication.getActivity().getClass() + " , mCurrentPageId = " + mCurrentPageId);

        // The state handler is set up before its state map is read below.
        StateHandler.initAppStateHandler();

        Logger.log("onCreate listenAll");
        zEvents.listenAll();
        ResourceLoader instance = ResourceLoader.getInstance(UserPreferences.getLocaleCode(true));
        Logger.log("ResourceLoader::getLanguage" + instance.getLanguage());
        // isRTL is only ever set to true here, never back to false.
        if (SystemUtils.isRTL(instance.getLanguage())) {
            isRTL = true;
        }

        Logger.log("stateMap >>" + StateHandler.getInstance().getStateMap() +mCurrentPageId);

        // The offline toast is shown at most once per process, through the static Settings flag.
        // It needs three things: the page being created is the saved "entryApp" page, the network
        // is down or offline mode is on, and network toasts are enabled.
        if (!StateHandler.getInstance().getStateMap().isEmpty()) {

            String statePageId = StateHandler.getInstance().getPageId("entryApp");
            Logger.log("statePageId >>statePageId: "+ statePageId+" mCurrentPageId: "+mCurrentPageId);
            if (statePageId != null) {
                if ((statePageId.equals(mCurrentPageId) && (!NetworkManager.isNetworkAvailable() || AppManager
                        .isOfflineMode())) && Settings.showNetworkToast && !Settings.isAppStateToastShown) {

                    AppEventDispatcher.notify(new ShowToastEvent(ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
                    Settings.isAppStateToastShown = true;
                }
            }
        }

        //checking for app theme
        try {
            // Settings.useCustomActionBar is global, and each created activity overwrites it. Only
            // one specific theme value turns it on. Any other theme, no theme, null params or a
            // JSON error turns it off.
            if (mParams != null && mParams.has("theme")) {
                String appTheme = getCurrentParams().getString("theme");
                Logger.log("app theme in external page >>" + appTheme);
                if (appTheme.equals("ikea-c17")) {
                    Settings.useCustomActionBar = true;
                } else {
                    Settings.useCustomActionBar = false;
                }

            } else {
                Settings.useCustomActionBar = false;
            }
        } catch (JSONException e) {
            Settings.useCustomActionBar = false;
        }



    }

    /**
     * PAGE_PAUSE is sent first. The application is told about the pause only when the activity is
     * not finishing. The background flag is set last.
     */
    @Override
    public void onPause() {
        Logger.log("ECS:: HISTORY_ isZizeraApplicationInBackground onPause 1 " + mContext.isFinishing());

        AppEventDispatcher
                .notify(new ApplicationEvent(
                        DeviceEvent.PAGE_PAUSE.toString(),
                        new JSONObject()));

        if (!mContext.isFinishing()) {
            ZizeraApplication.getInstance().onActivityPause(mContext);
        }
        zEvents.applicationEventListener.pause();
        isActivityInBackground = true;

    }

    /**
     * Runs the full teardown in finish(), which stops the listeners again and destroys the web
     * view.
     */
    @Override
    public void onDestroy() {

        Logger.log("ECS:: HISTORY_ inside onDestroy AppHistory.getInstance() " + AppHistory.getInstance().size());
        zEvents.ignoreAll();
        finish();

    }

    /**
     * The first resume after creation only sets hasStarted. Later resumes, for example returning
     * from another activity, also call onActivityResume and reset mZizeraApplicationOpened.
     * Listeners are restarted before PAGE_RESUME is sent, and the background flag is cleared only
     * after the reload check.
     */
    @Override
    public void onResume() {

        Logger.log("ECS:: onResume listenAll");
        ZizeraApplication.setActivity(mContext);
        // A page view of another activity may hold the shared field; this activity's is put back.
        if (mOwnPageView != null && (mZPageView == null || mZPageView.getContext() != mContext)) {
            mZPageView = mOwnPageView;
        }
        zEvents.applicationEventListener.start();
        zEvents.listenAll();
        AppEventDispatcher
                .notify(new ApplicationEvent(
                        DeviceEvent.PAGE_RESUME.toString(),
                        new JSONObject()));

        if (hasStarted) {
            ZizeraApplication.getInstance().onActivityResume(mContext);
            mZizeraApplicationOpened = false;
        } else {
            hasStarted = true;
        }

        Logger.log("CM_  set app reload as " + AppManager.canReload());
        refreshWebView();
        isActivityInBackground = false;

    }

    /**
     * Pairs with onStop. Listeners restart and the web view's receiver is registered again. With
     * no network, an OFFLINE event with remove=false is also sent.
     */
    @Override
    public void onStart() {
        Logger.log("ECS:: onStart listenAll");
        zEvents.applicationEventListener.start();
        zEvents.listenAll();
        try {
            if (getWebView() != null) {
                Logger.log("ECS:: onStart getWebView");
                getWebView().registerReceiver();
            }
        } catch (Exception e) {

        }

        if (!NetworkManager.isNetworkAvailable()) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("remove", false);
                AppEventDispatcher.notify(new ApplicationEvent(
                        DeviceEvent.OFFLINE.toString(), jsonObject));
            } catch (JSONException e) {
            }

        }

        Logger.log("HISTORY_ inside onStart " + mCurrentPageId);

    }

    /**
     * Unregisters the receiver, then destroys the view and drops this delegate's reference to it.
     * An exception stops the sequence without any log.
     */
    public void destroyWebView() {

        try {
            Logger.log("ECS:: destroyWebView:");
            if (getWebView() != null) {
                Logger.log("ECS:: destroyWebView unregisterReceiver:");
                getWebView().unregisterReceiver();
                Logger.log("ECS:: destroyWebView destroy:");
                getWebView().destroy();
                // The static mZPageView is cleared only while it still holds this delegate's view.
                if (mZPageView != null && mZPageView.getZizeraWebView() == mZWebView) {
                    mZPageView = null;
                }
                mZWebView = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops all listeners and the web view's receiver. onStart and onResume call listenAll to
     * bring them back.
     */
    public void onStop() {
        Logger.log("ECS:: HISTORY_ Inside onStop()");
        zEvents.ignoreAll();
        if (getWebView() != null) {
            getWebView().unregisterReceiver();
        }
    }

    /**
     * Resets the default ResourceLoader, then reads the orientation from the app's resources. Any
     * value other than portrait, including undefined, is reported as landscape in the
     * ORIENTATIONCHANGE event.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ResourceLoader.setDefault(ResourceLoader.getDefault(), null);
        int orientation = ZizeraApplication.getZizeraResources().getConfiguration().orientation;
        Logger.log("onConfigurationChanged 1: " + orientation);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", orientation == Configuration.ORIENTATION_PORTRAIT ? ORIENTATION.PORTRAIT : ORIENTATION.LANDSCAPE);
            jsonObject.put("remove", false);
        } catch (JSONException e) {
        }

        AppEventDispatcher.notify(new ApplicationEvent(
                DeviceEvent.ORIENTATIONCHANGE.toString(), jsonObject));
    }

    /**
     * Checks are made in order. An open custom video view returns false, and a paused activity
     * returns false. An app-home URL state clears AppHistory and returns true. A web page raises
     * BACKBUTTON and returns false. A native activity steps back through AppHistory and returns
     * true. For example, with URL "...#home" and Settings.isAppHome(pageId, "home") true, the
     * history is cleared.
     */
    @Override
    public boolean onBackPressed() {

        Logger.log("HISTORY_ coming on back key " + mCurrentPageId + " , " + isActivityInBackground);

        if (mZPageView != null && mZPageView.isCustomVideoViewOpened()) {
            Logger.log("HISTORY_ activity can onPageChanged back press");
            return false;
        } else if (isActivityInBackground) {
            /*
             * Ignoring back press while the page is not yet resumed
             */

            Logger.log("HISTORY_ activity is paused so ignore back press");
            return false;


        } else {
            if (getWebView() != null && getWebView().getUrl() != null && getWebView().getUrl().contains("#")) {
                Logger.log("getWebView() url = " + getWebView().getUrl());
                String state = StringUtils.fastSplit(
                        getWebView().getUrl(), '#')[1];
                /*
                 * If the current state is the app home, clear the history
                 */
                if (Settings.isAppHome(mCurrentPageId, state)) {

                    AppHistory.getInstance().clearHistory();
                    return true;
                }
            }
            if (!(isNativeActivity)) {

                /*
                 * This is a zizera state.
                 * Raise an event and ask zizera
                 * what has to be done
                 */

                Logger.log("HISTORY_ raising event for history : " + mCurrentPageId + "," + mCurrentFragment);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("remove", false);
                } catch (JSONException e) {
                }

                AppEventDispatcher.notify(new ApplicationEvent(
                        DeviceEvent.BACKBUTTON.toString(), jsonObject));

                return false;
            }

			/*
             * This is a native activity, so go back in the history
			 */
            Logger.log("HISTORY_ raising coming on back key 1111");
            ZUrl url = AppHistory.getInstance().back();
            AppEventDispatcher.notify(new HistoryCaptureEvent(url));
            return true;

        }

    }
    //endregion

    //region accessers
    public JSONObject getCurrentParams() {
        return mParams;
    }

    public String getCurrentPageId() {
        return mCurrentPageId;
    }

    public void setCurrentPageId(String mCurrentPageId) {
        Logger.log("Inside setCurrentPageId = " + mCurrentPageId + " from " + this.mCurrentPageId);
        this.mCurrentPageId = mCurrentPageId;
    }

    public String getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(String mCurrentFragment) {
        Logger.log("Zizera setting current fragment as "
                + mCurrentFragment);
        this.mCurrentFragment = mCurrentFragment;
    }
    //endregion

    private void checkIfZizeraApplicationSame(Intent intent) {
        ComponentName componentName = intent.getComponent();
        mZizeraApplicationOpened = false;
        if (componentName != null) {
            if (componentName.getPackageName() != null) {
                if (componentName.getPackageName().equals(SystemUtils.getPackageName())) {
                    Logger.log("AppManager is inside setting to true");
                    mZizeraApplicationOpened = true;
                }
            }
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        /*
         * check this intent is for other zizera activity
		 */
        Logger.log("ECS:: startActivityForResult");
        checkIfZizeraApplicationSame(intent);
    }

    /**
     * Always wraps the view intent in a chooser titled "Choose browser". When no activity can
     * handle it, the failure is only logged.
     */
    public void openBrowser(String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(Intent.createChooser(intent, "Choose browser"));

        } catch (ActivityNotFoundException anf) {
            Logger.log("Activity not found");
        }

    }


    /**
     * True from onPause until the end of the next onResume.
     */
    public boolean isInBackground() {
        return isActivityInBackground;
    }

    /**
     * Stores the given object itself, so later changes to it show up in loads and saved state.
     * Null is allowed, and save then skips the parameters key.
     */
    public void setParams(JSONObject params) {

        mParams = params;

    }


}

/*
 * Connects one Zizera activity delegate to the app-wide event dispatcher. Each listener field
 * handles one event type, such as page loads, history steps, toasts, browser or activity launches,
 * page close or refresh, by calling the delegate, AppHistory or the dispatcher. The constructor
 * builds a named-event listener from EventListenerFactory, gives it the default "app.*" callbacks
 * and initialises PageLoadEventListener. listenAll registers ten UI listeners, and ignoreAll plus
 * ignoreRest remove those same ten in two batches. The delegate's current page id and fragment are
 * shared state: the web-view load listener sets them, and the history, close-page and
 * offline-toast listeners read them.
 */
package com.ec.zizera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.ChangeManagerEvent;
import com.ec.zizera.internal.event.ClosePageEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.EventListener;
import com.ec.zizera.internal.event.EventListenerFactory;
import com.ec.zizera.internal.event.HistoryCaptureEvent;
import com.ec.zizera.internal.event.LaunchActivityEvent;
import com.ec.zizera.internal.event.LaunchBrowserEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.PageLoadFinishEvent;
import com.ec.zizera.internal.event.RefreshWebViewEvent;
import com.ec.zizera.internal.event.ShowToastEvent;
import com.ec.zizera.internal.event.WebViewLoaded;
import com.ec.zizera.internal.event.callback.ClosePageEventCallback;
import com.ec.zizera.internal.event.callback.LaunchBrowserEventCallback;
import com.ec.zizera.internal.event.callback.LaunchPageEventCallback;
import com.ec.zizera.internal.event.callback.PageLoadFailEventCallback;
import com.ec.zizera.internal.event.callback.PageLoadFinishEventCallback;
import com.ec.zizera.internal.event.callback.PageLoadStartEventCallback;
import com.ec.zizera.internal.event.callback.RefreshPageEventCallback;
import com.ec.zizera.internal.event.callback.RestartAppEventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.PageLoadEventListener;
import com.ec.zizera.internal.event.listener.UIEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.ZizeraLifecycleDelegate;

import de.greenrobot.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Holds the event listeners related to the Zizera activity. listenAll and ignoreAll register them with and remove them from {@link AppEventDispatcher}
 *
 */
public class ZizeraActivityEventListeners {

    /**
     * Set once in the constructor, and every listener calls back into it.
     */
    private ZizeraLifecycleDelegate mActivity;
    /**
     * Public and built in the constructor. After each status-0 page load it is cleared and
     * refilled with the defaults, so any entry other than the default callbacks is dropped at that
     * point.
     */
    public EventListener applicationEventListener;
    /**
     * Public, unlike the other listeners. listenAll registers it and ignoreAll removes it, and a
     * null event does nothing.
     */
    public UIEventListener<RefreshWebViewEvent> uiListenerRefreshWebViewEvent =
            new UIEventListener<RefreshWebViewEvent>(RefreshWebViewEvent.class) {
                @Override
                public void process(RefreshWebViewEvent event) {
                    if (event != null) {
                        Logger.log("RefreshWebViewEvent refreshWebView");
                        mActivity.refreshWebView();
                    }
                }
            };

    /**
     * Set to {@code true} once a loaded page reports status 1, reset to {@code false} when a page reports status 0.
     */
    private boolean avoidDoubleNotify = false;
    private UIEventListener<LaunchBrowserEvent> launchBrowserListener = new UIEventListener<LaunchBrowserEvent>(LaunchBrowserEvent.class) {
        @Override
        public void process(LaunchBrowserEvent event) {
            String browserUrl = event.getUrl();
            Logger.log("browser url >>>" + browserUrl);
            if (!browserUrl.startsWith("https://") && !browserUrl.startsWith("http://")) {
                browserUrl = "http://" + browserUrl;
            }
            mActivity.openBrowser(browserUrl);
        }
    };

    /**
     * Covers three device events by name. RESUME runs two independent checks, and PAGE_RESUME runs
     * one.
     */
    private UIEventListener<ApplicationEvent> uiListenerAppResumeEvent = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
        @Override
        public void process(ApplicationEvent event) {
            if (event.getEventName().equals((DeviceEvent.RESUME).toString())) {

                // The offline toast needs the setting on plus either no network or offline mode.
                // It is posted as a ShowToastEvent, so uiListenerShowToastEvent must be registered
                // for it to appear.
                if ((!NetworkManager.isNetworkAvailable() || AppManager.isOfflineMode()) && Settings.showNetworkToast) {
                    Logger.log("device event name 3>>" + event.getEventName());
                    AppEventDispatcher.notify(new ShowToastEvent(ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
                }
            }
            if (event.getEventName().equals((DeviceEvent.RESUME).toString())) {
                // Unlike the toast check above, this uses isNetworkAvailable(true) and republishes
                // the network status whatever the toast setting is.
                if (!NetworkManager.isNetworkAvailable(true)) {
                    Logger.log("device event name 3>>" + event.getEventName());
                    NetworkManager.notifyStatusEvent();
                }
            }
            if (event.getEventName().equals(DeviceEvent.PAGE_RESUME.toString())) {
                Logger.log("device event name 3>>" + event.getEventName());
                // PAGE_RESUME always republishes the network status, with no availability check.
                NetworkManager.notifyStatusEvent();

            }

        }
    };


    private UIEventListener<ShowToastEvent> uiListenerShowToastEvent = new UIEventListener<ShowToastEvent>(ShowToastEvent.class) {
        @Override
        public void process(ShowToastEvent showToastEvent) {
            // Uses the message and duration carried by the event. Listeners in this class post
            // ShowToastEvent instead of calling Toast themselves.
            Toast.makeText(mActivity.getContext(), showToastEvent.getMessage(), showToastEvent.getDuration()).show();
        }
    };


    /**
     * Shows the offline toast when the network manager reports an offline device event.
     */
    private UIEventListener<ApplicationEvent> uiListenerCheckDeviceEvent = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
        @Override
        public void process(ApplicationEvent event) {
            try {
                event.getEventName();
                // Null data makes toString throw. The outer catch logs that and any other
                // exception, so this listener never lets an error reach the dispatcher.
                String dataText = event.getData().toString();
                // The data is parsed again from its text only when it is a non-empty JSONObject.
                // Any other data type is ignored.
                if (dataText != null && !dataText.equalsIgnoreCase("") && event.getData() instanceof JSONObject) {
                    try {
                        JSONObject obj = new JSONObject(dataText);
                        boolean hasNetworkDow = obj.has("networkmanager");
                        // Only an OFFLINE event whose data has a "networkmanager" key can lead to
                        // a toast.
                        if (hasNetworkDow && event.getEventName().equals((DeviceEvent.OFFLINE).toString())) {
                            if (!ZizeraApplication.isApplicationInBackground()) {
                                if (Settings.showNetworkToast) {
                                    // Gives no toast when the current page id is null, "bootstrap"
                                    // or "splash". The app must also be in the foreground with the
                                    // toast setting on.
                                    if (!(mActivity.getCurrentPageId() == null || mActivity.getCurrentPageId().equals("bootstrap") || mActivity.getCurrentPageId().equals("splash"))) {
                                        AppEventDispatcher.notify(new ShowToastEvent(ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
                                    }
                                }

                            }
                        }
                    } catch (JSONException ex) {
                        Logger.error("uiListenerCheckDeviceEvent:JSONException:" + ex);
                    }
                }
            } catch (Exception e) {
                Logger.error("uiListenerCheckDeviceEvent:Exception:" + e);
            }
        }
    };

    private UIEventListener<WebViewLoaded> uiEventListenerWebLoaded = new UIEventListener<WebViewLoaded>(WebViewLoaded.class) {
        @Override
        public void process(WebViewLoaded webViewLoaded) {

            Logger.log("WEbView recieved event" + webViewLoaded.getStatus() + " , url = " + webViewLoaded.getUrl());
            // Status 0 marks a finished load and resets avoidDoubleNotify. Status 1 only sets that
            // flag, and no other status does anything.
            if (webViewLoaded.getStatus() == 0) {
                // Only URLs under the page base path update page state. Other status-0 URLs still
                // reach the listener reset below.
                if (webViewLoaded.getUrl().startsWith("file://" + FileManager.getPageBasePath())) {
                    int relativeStartIndex = ("file://" + FileManager.getPageBasePath()).length();
                    int relativeEndIndex = webViewLoaded.getUrl().indexOf('/', relativeStartIndex);
                    String pageId = webViewLoaded.getUrl().substring(relativeStartIndex, relativeEndIndex);
                    Logger.log("Zizera pageid =" + pageId);
                    avoidDoubleNotify = false;
                    mActivity.setCurrentPageId(pageId);
                    if (webViewLoaded.getUrl().contains("#")) {
                        // The fragment is the text after the first '#', here "main". A URL without
                        // '#' leaves the fragment from the previous page in place.
                        mActivity.setCurrentFragment(StringUtils.fastSplit(webViewLoaded.getUrl(), '#')[1]);
                    }

                    if (Settings.isAppHome(mActivity.getCurrentPageId(), mActivity.getCurrentFragment())) { // In case of home, clear the history

                        // Reaching home resets the back stack to one entry for the home page,
                        // marked as not a new activity.
                        AppHistory.getInstance().clearHistory();
                        AppHistory.getInstance().push(new ZUrl(false, mActivity.getCurrentPageId(), mActivity.getCurrentFragment()));
                    }
                }
                if (applicationEventListener != null) {
                    // Runs for every status-0 load. Because addDefaultAppEventListeners only adds
                    // missing names, the listener ends up holding just the default callbacks.
                    applicationEventListener.clear();
                    addDefaultAppEventListeners();
                }
                Logger.log("WebView setting current fragment = " + mActivity.getCurrentFragment());

            } else if (!avoidDoubleNotify) {
                if (webViewLoaded.getStatus() == 1) {
                    avoidDoubleNotify = true;

                }
            }


        }
    };

    private UIEventListener<LaunchActivityEvent> launchActivityListener = new UIEventListener<LaunchActivityEvent>(LaunchActivityEvent.class) {
        @Override
        public void process(LaunchActivityEvent event) {
            Intent intent = new Intent(mActivity.getContext(), event.getClazz());
            Bundle bundle = event.getExtras();
            Logger.log("bundle for launching activity - " + bundle);
            // Copies each non-null bundle value as a string, so typed extras arrive as strings and
            // null values are dropped.
            if (bundle != null) {
                Iterator iterator = bundle.keySet().iterator();
                String s;
                while (iterator.hasNext()) {
                    s = (String) iterator.next();
                    if (bundle.get(s) != null) {
                        intent.putExtra(s, bundle.get(s).toString());
                    }
                }
            }
            // With killPrevious set, the current activity finishes before the new one starts.
            if (event.isKillPrevious()) {
                mActivity.finish();

            }
            mActivity.startActivity(intent);
        }
    };

    private UIEventListener<HistoryCaptureEvent> uiListenerHistoryCaptureEvent = new UIEventListener<HistoryCaptureEvent>(HistoryCaptureEvent.class) {
        @Override
        public void process(HistoryCaptureEvent event) {
            ZUrl zUrl = event.getZUrl();
            Logger.log("HISTORY_ coming here in history for url " + zUrl);
            if (zUrl != null) {
                Logger.log("HISTORY_ coming here in history capture event : " + zUrl.getPageId() + " " + zUrl.isNewActivity() + " , " + mActivity.getCurrentPageId());
            }
            // A null ZUrl means there is no entry to go back to, so the activity finishes.
            if (zUrl == null) {
                mActivity.finish();

            } else {
                // If the entry was opened as a new activity for the page now shown, it is popped
                // and the activity ends. An entry that is not a new activity reloads in this
                // activity as a CHANGE_STATE page load. A new-activity entry for a different page
                // finishes the activity without popping.
                if (zUrl.isNewActivity() && zUrl.getPageId().equals(mActivity.getCurrentPageId())) {
                    AppHistory.getInstance().pop();
                    Logger.log("History_ ending the activity " + mActivity.getCurrentPageId());
                    mActivity.finish();

                } else if (!zUrl.isNewActivity()) {
                    AppEventDispatcher.notify(new PageLoadEvent(zUrl.getPageId(), zUrl.getFragment(), zUrl.getParams(), PageLoadEvent.EventType.CHANGE_STATE));
                } else if (zUrl.isNewActivity()) {
                    // Not same page id
                    mActivity.finish();

                }
            }
        }
    };

    private UIEventListener<ClosePageEvent> closePageEventUIEventListener = new UIEventListener<ClosePageEvent>(ClosePageEvent.class) {
        @Override
        public void process(ClosePageEvent closePageEvent) {
            Logger.log("ClosePage  : coming here to finish page " + closePageEvent.getPageId() + " and current page is " + mActivity.getCurrentPageId());
            // Finishes only when the page ids match and either the fragments are equal or one side
            // has none. With current "home"/"main", a close event for "home"/"other" is ignored
            // and "home"/null finishes. A null page id in the event throws here.
            if (closePageEvent.getPageId().equals(mActivity.getCurrentPageId())) {
                if (mActivity.getCurrentFragment() != null && mActivity.getCurrentFragment().equals(closePageEvent.getFragment())) {
                    mActivity.finish();
                } else if (mActivity.getCurrentFragment() == null || closePageEvent.getFragment() == null) {
                    mActivity.finish();
                }
            }
        }
    };

    private UIEventListener<PageLoadFinishEvent> pageLoadFinishEventUIEventListener = new UIEventListener<PageLoadFinishEvent>(PageLoadFinishEvent.class) {
        @Override
        public void process(PageLoadFinishEvent pageLoadFinishEvent) {
            // mZPageView is static on ZizeraLifecycleDelegate, so this hides processing on
            // whichever page view it holds, and does nothing while it is null.
            if (ZizeraLifecycleDelegate.mZPageView != null) {
                ZizeraLifecycleDelegate.mZPageView.hideProcessing();
            }
        }
    };

    /**
     * applicationEventListener must exist before addDefaultAppEventListeners runs. The UI
     * listeners are not registered here, so listenAll must be called separately.
     */
    public ZizeraActivityEventListeners(ZizeraLifecycleDelegate activity) {
        mActivity = activity;
        applicationEventListener = EventListenerFactory.getEventListener(mActivity.getContext());
        addDefaultAppEventListeners();
        PageLoadEventListener.init();
    }


    /**
     * Registers all ten UI listeners. Calling it again after ignoreAll alone also re-registers the
     * four that ignoreAll kept.
     */
    public void listenAll() {
        AppEventDispatcher.listen(launchActivityListener);
        AppEventDispatcher.listen(uiEventListenerWebLoaded);
        AppEventDispatcher.listen(launchBrowserListener);
        AppEventDispatcher.listen(uiListenerHistoryCaptureEvent);
        AppEventDispatcher.listen(uiListenerShowToastEvent);
        AppEventDispatcher.listen(uiListenerCheckDeviceEvent);
        AppEventDispatcher.listen(uiListenerAppResumeEvent);
        AppEventDispatcher.listen(closePageEventUIEventListener);
        AppEventDispatcher.listen(pageLoadFinishEventUIEventListener);
        AppEventDispatcher.listen(uiListenerRefreshWebViewEvent);
    }

    /**
     * This removes six of the ten listeners that listenAll adds. The toast, device-check,
     * close-page and load-finish listeners stay registered until ignoreRest.
     */
    public void ignoreAll() {
        AppEventDispatcher.ignore(launchActivityListener);
        AppEventDispatcher.ignore(launchBrowserListener);
        AppEventDispatcher.ignore(uiEventListenerWebLoaded);
        AppEventDispatcher.ignore(uiListenerRefreshWebViewEvent);
        AppEventDispatcher.ignore(uiListenerHistoryCaptureEvent);
        AppEventDispatcher.ignore(uiListenerAppResumeEvent);
    }

    /**
     * Removes the four listeners that ignoreAll leaves, once the activity finishes.
     */
    public void ignoreRest() {
        AppEventDispatcher.ignore(uiListenerShowToastEvent);
        AppEventDispatcher.ignore(uiListenerCheckDeviceEvent);
        AppEventDispatcher.ignore(closePageEventUIEventListener);
        AppEventDispatcher.ignore(pageLoadFinishEventUIEventListener);
    }


    /**
     * Each name is added only if it is not already registered, so calling this from the
     * constructor and after every status-0 load adds no duplicates. The three update events each
     * get their own ChangeManagerEvent carrying their name.
     */
    public void addDefaultAppEventListeners() {
        if (!applicationEventListener.isListening("app.reinit")) {
            applicationEventListener.addEvent("app.reinit", new RestartAppEventCallback());
        }
        if (!applicationEventListener.isListening("app.page.launch")) {
            applicationEventListener.addEvent("app.page.launch", new LaunchPageEventCallback());
        }
        if (!applicationEventListener.isListening("app.page.close")) {
            applicationEventListener.addEvent("app.page.close", new ClosePageEventCallback());
        }
        if (!applicationEventListener.isListening("app.page.refresh")) {
            applicationEventListener.addEvent("app.page.refresh", new RefreshPageEventCallback());
        }
        if (!applicationEventListener.isListening("app.page.load.start")) {
            applicationEventListener.addEvent("app.page.load.start", new PageLoadStartEventCallback());
        }
        if (!applicationEventListener.isListening("app.page.load.finish")) {
            applicationEventListener.addEvent("app.page.load.finish", new PageLoadFinishEventCallback());
        }
        if (!applicationEventListener.isListening("app.page.load.fail")) {
            applicationEventListener.addEvent("app.page.load.fail", new PageLoadFailEventCallback());
        }

        if (!applicationEventListener.isListening("app.update.check")) {
            applicationEventListener.addEvent("app.update.check", new ChangeManagerEvent("app.update.check"));
        }
        if (!applicationEventListener.isListening("app.update.apply")) {
            applicationEventListener.addEvent("app.update.apply", new ChangeManagerEvent("app.update.apply"));
        }
        if (!applicationEventListener.isListening("app.update.cancel")) {
            applicationEventListener.addEvent("app.update.cancel", new ChangeManagerEvent("app.update.cancel"));
        }

        if (!applicationEventListener.isListening("app.browser.launch")) {
            applicationEventListener.addEvent("app.browser.launch", new LaunchBrowserEventCallback());
        }


    }
}

/*
 * Loads a publication into a page view and ties that view to the hosting activity's lifecycle.
 * load() checks the id and scope and fetches publication metadata through a service callback. It
 * scans the returned JSON array for the matching entry's right-to-left flag, then on the UI thread
 * calls loadUrl with params for the "app-viewer" page. loadUrl starts a lifecycle delegate, and
 * the app-wide activity callbacks forward to that delegate only when the event comes from the
 * activity the view was built with. Results reach the caller's LoadCallback through
 * sendPublicationError or through the device-event listener; with no callback, errors are
 * dispatched as "app.error" events.
 */
package com.ec.zizera.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.UIEventListener;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.Publication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZizeraPublicationView extends ZizeraPageView
        implements ZizeraApplication.ApplicationLifecycleCallbacks, ZizeraApplication.ActivityChangeCallbacks, Application.ActivityLifecycleCallbacks {

    /**
     * Replaced by a new delegate on every loadUrl call and null before the first one;
     * onDetachedFromWindow uses it without a null check, so a detach before any load goes through
     * that method's catch block.
     */
    protected ZizeraLifecycleDelegate mLifecycleDelegate;
    /**
     * Set by load(), passed to super.loadUrl and read by the error paths and the event listener;
     * cleared on detach, so later errors go out as dispatched events instead.
     */
    ZizeraPageView.LoadCallback mloadCallback;

    /**
     * One Publication per view, created in each constructor, handed to onLoaded as is and
     * destroyed on detach.
     */
    private Publication publication;
    /**
     * Compared by identity with the activity in each lifecycle callback and cast to Activity to
     * reach the UI thread, so it must be the hosting Activity.
     */
    private Context mContext;
    /**
     * Written in the service callback and read when loadPublication runs on the UI thread.
     */
    boolean isRTL = false;

    /**
     * Instantiates a new Zizera publication view.
     *
     * @param context the context
     */
    public ZizeraPublicationView(Context context) {
        super(context);
        this.mContext = context;
        this.publication = new Publication();
    }

    /**
     * Instantiates a new Zizera publication view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ZizeraPublicationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.publication = new Publication();
    }

    /**
     * Instantiates a new Zizera publication view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public ZizeraPublicationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.publication = new Publication();
    }

    @Override
    public void loadUrl(String url, String screenName, JSONObject params) {
        // The context must be an Activity, or these casts throw. Each call builds a fresh delegate
        // and registers this view's listener and callbacks once, replacing any earlier registration.
        if (this.mLifecycleDelegate == null) {
            // Registers only while the delegate is still null, that is on the first loadUrl, so
            // repeated loads do not add this view again.
            ZizeraApplication.getInstance().addApplicationLifecycleCallbacks(this);
        }
        this.mLifecycleDelegate = new ZizeraLifecycleDelegate((Activity) this.getContext(), null);
        ZizeraApplication.setActivity(((Activity) this.getContext()));
        AppEventDispatcher.listen(uiListenerCheckDeviceEvent);
        ZizeraApplication.getInstance().setActivityChangeCallbacks(this);
        ((Activity) (this.getContext())).getApplication().unregisterActivityLifecycleCallbacks(this);
        ((Activity) (this.getContext())).getApplication().registerActivityLifecycleCallbacks(this);
        // The web view is added before the delegate receives this view and starts; the delegate
        // needs the view in place when onStart runs.
        this.addZizeraWebView(null);
        this.mLifecycleDelegate.setWebView(this);
        this.mLifecycleDelegate.onStart();
        // Passes the callback stored by the last load(), so calling loadUrl directly reuses
        // whatever callback is stored.
        super.loadUrl(url, screenName, params, mloadCallback);
    }
    /**
     * Load the publication
     *
     * @param publicationId the publication id
     */
    public void load(String publicationId) {
        // The stored "app.regionId" preference, converted with toString, serves as the scope.
        load(publicationId, UserPreferences.get("app.regionId").toString(), null);
    }

    /**
     * Load the publication
     *
     * @param publicationId the publication id
     * @param callback      the LoadCallback
     */
    public void load(String publicationId, ZizeraPageView.LoadCallback callback) {
        load(publicationId, UserPreferences.get("app.regionId").toString(), callback);
    }

    /**
     * Load the publication
     *
     * @param publicationid the publication id
     * @param scope         the scope.
     * @param callback      the LoadCallback
     */
    public void load(String publicationid, String scope, final ZizeraPageView.LoadCallback callback) {
        // Reset on each load so a previous publication's direction does not carry over when the
        // new one has no flag.
        isRTL = false;
        this.mloadCallback = callback;
        if (this.mloadCallback != null) {
            // onStart fires before validation, so an empty id still produces onStart followed by
            // onError.
            this.mloadCallback.onStart();
        }

        // Both values must be non-null and non-empty; an id "abc" with scope "" goes to the else
        // branch.
        if (publicationid != null && scope != null && !publicationid.isEmpty() && !scope.isEmpty()) {
            ZizeraApp.Publications.getPublications(publicationid, scope, new DefaultServiceCallback() {
                @Override
                public void setData(Object data) {
                    try {
                        String response = data.toString();
                        final JSONArray publicationsArray = new JSONArray(response);
                        if (publicationsArray.length() > 0) {
                            // Stops at the first entry whose id matches case-insensitively and has
                            // "is_rtl"; a matching entry without the field is skipped. For id
                            // "abc" and [{"id":"ABC"},{"id":"abc","is_rtl":true}], the first entry
                            // is passed over and the second sets isRTL to true. An empty array
                            // leaves false and the load still goes ahead.
                            for (int i = 0; i < publicationsArray.length(); i++) {
                                JSONObject jSONObject = publicationsArray.getJSONObject(i);
                                if (jSONObject != null) {
                                    if (jSONObject.has("id") && jSONObject.getString("id").equalsIgnoreCase(publicationid)) {
                                        if (jSONObject.has("is_rtl")) {

                                            isRTL = jSONObject.getBoolean("is_rtl");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // runOnUiThread runs this at once when already on the UI thread
                                // and posts it otherwise; the load ends in loadUrl, which adds
                                // views.
                                loadPublication(publicationid, scope, isRTL);
                            }
                        });
                    } catch (Exception e) {
                        // Any parsing failure, such as a response that is not a JSON array, is
                        // reported as an unknown error with the localized message.
                        sendPublicationError(ERRORCODE.UNKNOWN_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));
                    }
                }

                @Override
                public void onError(int code, String description) {
                    sendPublicationError(code, description);
                }
            });
        } else {
            // With no callback, invalid input ends here without onError and without a dispatched
            // error event.
            if (this.mloadCallback != null) {
                sendPublicationError(ERRORCODE.UNKNOWN_ERROR.getCode(), "PublicationId / Scope is empty");
                return;
            }
        }
    }

    /**
     * When the network is unavailable, the code and text are replaced with NO_NETWORK and the
     * no-internet message, whatever the original cause. Without a callback the error is broadcast
     * as an "app.error" event.
     */
    private void sendPublicationError(int code, String description) {

        if (!NetworkManager.isNetworkAvailable(true)) {
            code = ERRORCODE.NO_NETWORK.getCode();
            description = ResourceLoader.getString("dialogue.NO_INTERNET");
        }
        if (mloadCallback != null) {
            mloadCallback.onError(code, description);
        } else {
            AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", code, description));
        }

    }

    /**
     * Builds params holding publicationId and scope, and adds "isrtl" only when it is true. A JSON
     * failure returns without telling the callback.
     */
    private void loadPublication(String publicationId, String scope, boolean isRTL) {
        try {
            final JSONObject jSONObjectParent = new JSONObject();
            final JSONObject params = new JSONObject();
            params.put("publicationId", publicationId);
            params.put("scope", scope);
            if (isRTL) {
                params.put("isrtl", isRTL);
            }
            jSONObjectParent.put("params", params);
            // Re-enters this class's loadUrl with page "app-viewer" and screen name "viewer",
            // which sets up the delegate and lifecycle wiring.
            loadUrl("app-viewer", "viewer", params);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * When the Activity's onBackPressed method is called, you should call this method.
     * Should traverse the navigation hierarchy and return true when there is a history.
     *
     * @return true if back was pressed, false if there is not history.
     */
    public boolean onBackPressed() {
        // Without a delegate, before any load, it returns true.
        if (this.mLifecycleDelegate != null) {
            return this.mLifecycleDelegate.onBackPressed();
        }

        return true;
    }


    /*
     * Forwards publication loaded / error events to the load callback.
     */
    UIEventListener<ApplicationEvent> uiListenerCheckDeviceEvent = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {

        @Override
        public void process(ApplicationEvent event) {
            try {
                // Events are matched by name; a loaded event reports this view's Publication
                // object to the callback.
                if (event.getEventName().equals(DeviceEvent.PUBLICATION_LOADED.toString())) {
                    if (mloadCallback != null) {
                        mloadCallback.onLoaded(publication);
                    }
                } else if (event.getEventName().equals(DeviceEvent.PUBLICATION_ERROR.toString())) {

                    // The event's own details are not read; the error is an unknown error, or
                    // NO_NETWORK with the no-internet text when the network is unavailable.
                    int errorCode = ERRORCODE.UNKNOWN_ERROR.getCode();
                    String errorDescription = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");

                    if (!NetworkManager.isNetworkAvailable()) {
                        errorCode = ERRORCODE.NO_NETWORK.getCode();
                        errorDescription = ResourceLoader.getString("dialogue.NO_INTERNET");
                    }
                    if (mloadCallback != null) {
                        mloadCallback.onError(errorCode, errorDescription);
                    } else {
                        AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCode, errorDescription));
                    }
                }
            } catch (Exception e) {
                // Exceptions from the callback or the resource lookup are logged and not rethrown
                // to the dispatcher.
                Logger.error("uiListenerCheckDeviceEvent:Exception:" + e);
            }
        }
    };


    /**
     * When the Application's onPause method is called, this method will be called.
     */
    @Override
    public void onApplicationPause() {
        Logger.log("ECS:: onApplicationPause:");
    }

    /**
     * When the Applications's onResume method is called, this method will be called.
     */
    @Override
    public void onApplicationResume() {
        Logger.log("ECS:: onApplicationResume:");
    }

    @Override
    public void setOrientation(int orientation) {
        Logger.log("ECS:: onActivityCreated:");
        if (this.mLifecycleDelegate != null) {
            // Forwarded only once a delegate exists; no activity check applies here.
            this.mLifecycleDelegate.setOrientation(orientation);
        }
    }

    //Overriding the Application & Activity call backs methods
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.log("ECS:: onActivityCreated:" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.log("ECS:: onActivityStarted:" + activity);
        // These callbacks are registered on the Application and fire for every activity, so the
        // identity check limits the delegate to events from the host activity.
        if (this.mLifecycleDelegate != null && mContext == activity) {
            this.mLifecycleDelegate.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.log("ECS:: onActivityStarted:" + activity);
        // Any resumed activity, not only the host, becomes the application's current activity
        // before the host check.
        ZizeraApplication.setActivity(activity);
        if (this.mLifecycleDelegate != null && mContext == activity) {
            this.mLifecycleDelegate.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.log("ECS:: onActivityStarted:" + activity);
        if (this.mLifecycleDelegate != null && mContext == activity) {
            this.mLifecycleDelegate.onPause();
        }
    }

    /**
     * Called when the activity is stopped
     */
    @Override
    public void onActivityStopped(Activity activity) {
        Logger.log("ECS:: onActivityStopped:" + activity);
        if (this.mLifecycleDelegate != null && mContext == activity) {
            this.mLifecycleDelegate.onStop();
        }
    }

    /**
     * Called when the activity saves its instance state. Saves the state of current page in a bundle.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.log("ECS:: onActivitySaveInstanceState:" + activity);
        if (this.mLifecycleDelegate != null && mContext == activity) {
            // Only the host activity's bundle receives the delegate's saved page state.
            this.mLifecycleDelegate.onSaveInstanceState(outState);
        }
    }

    /**
     * Called when the activity will be destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log("ECS:: onActivityDestroyed 1:" + activity);
        if (this.mLifecycleDelegate != null && mContext == activity) {
            Logger.log("ECS:: onActivityDestroyed 2:" + activity);
            this.mLifecycleDelegate.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log("ECS:: onConfigurationChanged 1:");
        if (this.mLifecycleDelegate != null) {
            Logger.log("ECS:: onConfigurationChanged 2:");
            // Forwarded without an activity check whenever a delegate exists.
            this.mLifecycleDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed and the callback cleared first, so no late load or error event
        // reaches the caller during teardown. If any step throws, such as when there is no
        // delegate, the catch block still destroys the web view.
        try {
            Logger.log("ECS:: onDetachedFromWindow:");
            AppEventDispatcher.ignore(this.uiListenerCheckDeviceEvent);
            this.mloadCallback = null;
            this.publication.destroy();
            this.mLifecycleDelegate.destroyWebView();
            if (this.getZizeraWebView() != null) {
                Logger.log("ECS:: destroyWebView unregisterReceiver:");
                this.getZizeraWebView().unregisterReceiver();
                Logger.log("ECS:: destroyWebView destroy:");
                this.getZizeraWebView().destroy();
            }

            ((Activity) this.getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            //Suppressing this exception.
            if (this.getZizeraWebView() != null) {
                this.getZizeraWebView().destroy();
            }
        }
        // Runs after the cleanup whether or not it threw.
        super.onDetachedFromWindow();
    }
}

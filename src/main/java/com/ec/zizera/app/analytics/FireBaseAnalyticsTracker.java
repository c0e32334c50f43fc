/*
 * Turns each TrackingParams into a Firebase event with a Bundle of parameters. trackPageView and
 * trackEvent first copy the options JSON through toBundle, then put their own keys, which
 * overwrite any option with the same name. trackTime ignores options. initialize must run before
 * any track or reset call, because mFirebaseAnalytics stays null until then.
 */
package com.ec.zizera.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.ec.zizera.analytics.AnalyticsBaseTracker;
import com.ec.zizera.analytics.TrackingParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Analytics tracker that forwards page views, events, timings and attribute resets to Firebase
 * Analytics. AnalyticsManager keeps it under the name "firebase".
 */
public class FireBaseAnalyticsTracker extends AnalyticsBaseTracker {

    private final Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public FireBaseAnalyticsTracker(Context context) {
        // The application context is kept, so the tracker does not hold on to the context that was
        // passed in.
        mContext = context.getApplicationContext();
        name = "firebase";
    }

    @Override
    public void initialize() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The same instance is also stored in the base class's tracker field.
        tracker = mFirebaseAnalytics;
    }

    @Override
    public void trackPageView(TrackingParams params) {
        Bundle bundle = toBundle(params.getOptions());
        // This is put after the options are copied, so it replaces an option that has the same
        // key.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, params.getLabel());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void trackEvent(TrackingParams params) {
        Bundle bundle = toBundle(params.getOptions());
        bundle.putString("category", params.getCategory());
        bundle.putString("label", params.getLabel());
        // The event name is made safe first. For example, "page-view.open" is logged as
        // "page_view_open".
        mFirebaseAnalytics.logEvent(eventName(params.getEventName()), bundle);
    }

    @Override
    public void trackTime(TrackingParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("category", params.getCategory());
        bundle.putString("name", params.getEventName());
        bundle.putString("duration", params.getDuration());
        // The duration goes out as the text it was given, not as a number.
        mFirebaseAnalytics.logEvent("timing_complete", bundle);
    }

    /**
     * Clears the user property named by key.
     */
    @Override
    public void reset(String key) {
        // A null value clears the property.
        mFirebaseAnalytics.setUserProperty(key, null);
    }

    /**
     * Firebase accepts only letters, digits and underscores in event names.
     */
    private static String eventName(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    private static Bundle toBundle(JSONObject options) {
        Bundle bundle = new Bundle();
        // Without options, the caller still gets an empty bundle to add its own keys to.
        if (options == null) {
            return bundle;
        }
        Iterator<String> keys = options.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = options.opt(key);
            // Integer and Long become long, and any other Number becomes double. Everything else
            // becomes its String form, including booleans, nested JSON and JSONObject.NULL. For
            // example, {"count":3,"price":2.5,"ok":true} gives count=3L, price=2.5 and ok="true".
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}

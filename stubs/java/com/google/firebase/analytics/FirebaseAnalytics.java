/*
 * Stand-in for the Firebase Analytics SDK, which can't be had here. It has only the members the
 * app's analytics tracker calls: each logged event is written to the Android log and kept in
 * memory, where getLoggedEvents() reads it back; user properties are written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;
    private static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<Pair<String, Bundle>>();

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() {
        }
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.i(TAG, "logEvent " + name + " " + copy);
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<String, Bundle>(name, copy));
        }
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    /**
     * Stand-in only: the events logged so far, oldest first, as (name, params) pairs.
     */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<Pair<String, Bundle>>(loggedEvents);
        }
    }
}

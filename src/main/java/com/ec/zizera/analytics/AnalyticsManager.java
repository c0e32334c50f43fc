/*
 * Sends each analytics call on to every registered tracker. Trackers live in one static map keyed
 * by lowercased name. addTracker initializes a tracker once and stores it. Each track method walks
 * the map, builds a fresh TrackingParams for every tracker and calls the matching hook through
 * getInstance(). The map is created by the private constructor, so getInstance() or addTracker()
 * must run before any track call. Dispatch order follows HashMap iteration and is not defined.
 */
package com.ec.zizera.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager for all analytics trackers
 */
public class AnalyticsManager {

    private static AnalyticsManager instance;
    /**
     * Static so that the static trackPageView and the instance methods share one registry. Only
     * the constructor replaces it.
     */
    private static HashMap<String, AnalyticsBaseTracker> trackers;
    private JSONArray trackerInfo;

    public AnalyticsBaseTracker mHandler;

    /**
     * Sets the static instance and a new empty map. getInstance calls this only while instance is
     * null, so later calls do not wipe existing registrations.
     */
    private AnalyticsManager() {
        instance = this;
        trackers = new HashMap<String, AnalyticsBaseTracker>();
    }

    /**
     * @param tracker object
     */
    public static void addTracker(AnalyticsBaseTracker tracker) {
        // Covers a registration made before any getInstance() call: creating the singleton is what
        // creates the map.
        if (trackers == null) {
            AnalyticsManager.getInstance();
        }

        // Names are compared case-insensitively. For example, adding "Main" then "main" keeps the
        // first tracker and never initializes the second. initialize() runs before the put, so if
        // it throws, the tracker stays unregistered.
        if (!trackers.containsKey(tracker.name.toLowerCase())) {
            tracker.initialize();
            trackers.put(tracker.name.toLowerCase(), tracker);
        }
    }


    public static AnalyticsManager getInstance() {
        // The class lock makes the null check and the creation one step, so concurrent first calls
        // end with a single instance.
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }


    public JSONArray getTrackerInfo() {
        return trackerInfo;
    }


    /**
     * Method to send pageView/screen track
     *
     * @param label
     */
    public static void trackPageView(String label) {
        trackPageView(label, null);
    }

    /**
     * Method to send pageView/screen track
     *
     * @param options
     * @param label
     */
    public static void trackPageView(String label, JSONObject options) {
        Set set = trackers.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            AnalyticsBaseTracker tracker = (AnalyticsBaseTracker) mentry.getValue();
            // Each tracker gets its own params object, so one tracker changing its copy cannot
            // affect what the next receives. The options JSONObject itself is the same one for all
            // trackers.
            TrackingParams tParams = new TrackingParams();
            tParams.setLabel(label);
            tParams.setOptions(options);
            tracker.getInstance().trackPageView(tParams);
        }
    }



    /**
     * Method to send events
     *
     * @param category
     * @param eventName
     * @param label
     * @param options
     */
    public void trackEvent(final String category, final String eventName,
                           final String label, final JSONObject options) {
        Set set = trackers.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            AnalyticsBaseTracker tracker = (AnalyticsBaseTracker) mentry
                    .getValue();
            TrackingParams tParams = new TrackingParams();
            tParams.setCategory(category);
            tParams.setEventName(eventName);
            tParams.setLabel(label);
            tParams.setOptions(options);
            tracker.getInstance().trackEvent(tParams);
        }
    }


    /**
     * Method to send data on resume
     *
     * @param screenName
     * @param options
     */
    public void trackOnResume(final String screenName, final JSONObject options) {
        Set set = trackers.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            AnalyticsBaseTracker tracker = (AnalyticsBaseTracker) mentry
                    .getValue();
            TrackingParams tParams = new TrackingParams();
            // The screen name travels in the category field; eventName and label are not set here.
            tParams.setCategory(screenName);
            tParams.setOptions(options);
            tracker.getInstance().trackOnResume(tParams);
        }
    }


    /**
     * Method to send time data
     *
     * @param category
     * @param eventName
     * @param duration
     */
    public void trackTime(final String category, final String eventName,
                          final String duration) {
        Set set = trackers.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            AnalyticsBaseTracker tracker = (AnalyticsBaseTracker) mentry.getValue();
            TrackingParams tParams = new TrackingParams();
            tParams.setCategory(category);
            tParams.setEventName(eventName);
            // The duration is forwarded as the caller's string, without parsing.
            tParams.setDuration(duration);
            tracker.getInstance().trackTime(tParams);
        }
    }


    /**
     * Resets the attributes of given tracker
     *
     * @param trackerName
     * @param key
     */
    public void resetAttributes(String trackerName, String key) {
        // Keys are stored lowercased, so the name is lowercased for the lookup.
        AnalyticsBaseTracker tr = trackers.get(trackerName.toLowerCase());
        // A name with no registered tracker is ignored.
        if (tr != null) {
            tr.getInstance().reset(key);
        }
    }

}

package com.ec.zizera.analytics;

import org.json.JSONObject;

/**
 * Base Class for Tracker Implementations
 */
public abstract class AnalyticsBaseTracker {
    /**
     * AnalyticsManager stores trackers under this name lowercased, so a second tracker whose name
     * differs only in case is ignored.
     */
    public String name = "";
    public TrackingParams trackingParams;
    public Object tracker;
    public JSONObject config;

    /**
     * Initializes the tracker; called once when it is added to the manager.
     */
    public abstract void initialize();

    /**
     * Resets attributes
     */
    public void reset(String key) {
    }

    /**
     * Method to track screen views/ app starts.
     *
     * @param params
     */
    public void trackPageView(TrackingParams params) {
    }


    /**
     * Method to track events
     *
     * @param params
     */
    public void trackEvent(TrackingParams params) {
    }


    /**
     * Method to send data on resume
     *
     * @param params
     */
    public void trackOnResume(TrackingParams params) {
    }


    /**
     * Method to track time
     *
     * @param params
     */
    public void trackTime(TrackingParams params) {
    }

    /**
     * AnalyticsManager sends every hook through this, so an override changes which object receives
     * them.
     */
    public AnalyticsBaseTracker getInstance() {
        return this;
    }

}

/*
 * Thin facade that forwards page views, events, timings and attribute resets to the
 * AnalyticsManager singleton, so callers need no direct access to it.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.analytics.AnalyticsManager;

import org.json.JSONObject;

public class ZizeraAnalyticsService {

    public void trackPageView(String url) {
        AnalyticsManager.getInstance().trackPageView(url);
    }

    public void trackPageView(String url, JSONObject properties) {
        AnalyticsManager.getInstance().trackPageView(url,properties);
    }

    /**
     * Category, action, label and the JSON value go through as given; nothing is checked here.
     */
    public void trackEvent(String category, String action, String label, JSONObject value){
        AnalyticsManager.getInstance().trackEvent(category,action,label,value);
    }

    public void trackTime(String category, String action, String name){
        AnalyticsManager.getInstance().trackTime(category, action, name);
    }

    public void resetAttributes(String propertyName, String propertyValue){
        AnalyticsManager.getInstance().resetAttributes(propertyName,propertyValue);
    }

    public void resetAttributes(String propertyName,String propertyValue, DefaultServiceCallback callback){
        AnalyticsManager.getInstance().resetAttributes(propertyName,propertyValue);
    }
}

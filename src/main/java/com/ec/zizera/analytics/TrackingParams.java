package com.ec.zizera.analytics;

import org.json.JSONObject;

/**
 * The values of one tracking call, as AnalyticsManager hands them to each tracker. Fields that a
 * call does not set stay null.
 */
public class TrackingParams {

    private String label;
    private String category;
    private String eventName;
    private String duration;
    private JSONObject options;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

}

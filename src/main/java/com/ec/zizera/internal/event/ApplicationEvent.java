package com.ec.zizera.internal.event;

/**
 * A named application event, e.g. "app.page.resume". The data is whatever the sender passes: a
 * JSONObject, a String, an ERRORCODE, an int or a version string.
 */
public class ApplicationEvent {

    private String mEventName;
    private Object mData;

    public ApplicationEvent(String eventName, Object data) {
        mEventName = eventName;
        mData = data;
    }

    public String getEventName() {
        return mEventName;
    }

    public Object getData() {
        return mData;
    }
}

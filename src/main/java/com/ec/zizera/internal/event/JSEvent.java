package com.ec.zizera.internal.event;

import com.ec.zizera.internal.event.callback.EventCallback;

/**
 * A page registering (with a callback) or removing (without one) its listener for a native event.
 */
public class JSEvent {

    private String mEventName;
    private EventCallback mCallback;

    public JSEvent(String eventName, EventCallback callback) {
        mEventName = eventName;
        mCallback = callback;
    }

    public JSEvent(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Null when the event removes the listener.
     */
    public EventCallback getCallback() {
        return mCallback;
    }
}

/*
 * Carries the outcome of setting the app locale and region: a status, plus an optional message.
 */
package com.ec.zizera.internal.event;

/**
 * Result of setting the app locale and region.
 */
public class AppLocaleSetEvent {

    private EventStatus mEventStatus;
    /**
     * Stays null when the status-only constructor is used.
     */
    private String mMessage;

    public AppLocaleSetEvent(EventStatus eventStatus) {
        mEventStatus = eventStatus;
    }

    public AppLocaleSetEvent(EventStatus eventStatus, String message) {
        mEventStatus = eventStatus;
        mMessage = message;
    }

    public EventStatus getEventStatus() {
        return mEventStatus;
    }
}

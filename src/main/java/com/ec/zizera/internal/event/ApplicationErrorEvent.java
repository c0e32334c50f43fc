package com.ec.zizera.internal.event;

/**
 * An error raised under an event name (normally "app.error"). The message stays null when the
 * two-argument constructor is used.
 */
public class ApplicationErrorEvent {

    private String mEventName;
    private int mErrorCode;
    private String mErrorMessage;

    public ApplicationErrorEvent(String eventName, int errorCode) {
        mEventName = eventName;
        mErrorCode = errorCode;
    }

    public ApplicationErrorEvent(String eventName, int errorCode, String errorMessage) {
        mEventName = eventName;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

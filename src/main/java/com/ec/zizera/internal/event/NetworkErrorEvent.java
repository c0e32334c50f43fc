package com.ec.zizera.internal.event;

public class NetworkErrorEvent {

    private String mErrorMessage;

    public NetworkErrorEvent(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

package com.ec.zizera.internal.event;

/**
 * Asks the current activity to show a toast. The duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
public class ShowToastEvent {

    private String mMessage;
    private int mDuration;

    public ShowToastEvent(String message, int duration) {
        mMessage = message;
        mDuration = duration;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getDuration() {
        return mDuration;
    }
}

package com.ec.zizera.internal.event;

import android.os.Bundle;

/**
 * Asks the current activity to start another one. With killPrevious the current activity finishes.
 */
public class LaunchActivityEvent {

    private Class<?> mClazz;
    private Bundle mExtras;
    private boolean mKillPrevious;

    public LaunchActivityEvent(Class<?> clazz, Bundle extras, boolean killPrevious) {
        mClazz = clazz;
        mExtras = extras;
        mKillPrevious = killPrevious;
    }

    public Class<?> getClazz() {
        return mClazz;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public boolean isKillPrevious() {
        return mKillPrevious;
    }
}

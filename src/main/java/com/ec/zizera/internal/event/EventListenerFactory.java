/*
 * Gives each activity its own new ApplicationEventListener on every call.
 */
package com.ec.zizera.internal.event;

import android.app.Activity;

public class EventListenerFactory {

    public static EventListener getEventListener(Activity activity) {
        return new ApplicationEventListener(activity);
    }
}

/*
 * Keeps the callbacks added for each event name and, when execute receives an ApplicationEvent
 * with that name, passes the event data to each one in the order it was added. Callbacks leave the
 * map in one of two ways: removeEvent first calls removeCallback on each, while a JSON payload
 * flagged for removal drops them without that call. Delivery happens only while the activity held
 * by the base listener exists and is not finishing.
 */
package com.ec.zizera.internal.event;

import android.app.Activity;

import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the callbacks registered per application event name and invokes them when the event arrives.
 */
class ApplicationEventListener extends EventListener {

    private static final String TAG = "AppEvent:";
    /**
     * Maps each event name to its callbacks in insertion order. A name is present only with a
     * non-empty list, since addEvent creates the list with its first callback and every removal
     * drops the whole entry.
     */
    private final HashMap<String, List<EventCallback>> callBackMap = new HashMap<>();

    public ApplicationEventListener(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isListening(String eventType) {
        return callBackMap.containsKey(eventType);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void addEvent(String event, EventCallback eventCallback) {
        Logger.log(TAG + "Inside addEvent " + event);
        // There is no duplicate check, so adding the same callback twice makes execute invoke it
        // twice.
        List<EventCallback> callBacks = callBackMap.get(event);
        if (callBacks != null) {
            callBacks.add(eventCallback);
        } else {
            List<EventCallback> cb = new ArrayList<EventCallback>();
            cb.add(eventCallback);
            callBackMap.put(event, cb);
        }
    }

    @Override
    public void removeEvent(String event) {
        List<EventCallback> callBacks = callBackMap.get(event);
        if (callBacks != null) {
            for (EventCallback callback : callBacks) {
                // Each callback can release its own state before the entry is dropped;
                // ChangeManagerEvent, for one, only logs here.
                callback.removeCallback();
            }
            callBackMap.remove(event);
        }
    }

    @Override
    public void clear() {
        if (callBackMap != null) {
            callBackMap.clear();
        }
    }

    @Override
    protected void execute(ApplicationEvent event) {
        Logger.log(TAG + "Inside process " + event.getEventName());

        // Events that arrive after the activity is gone or finishing are dropped, not queued for
        // later.
        if (mActivityRef.get() != null && !mActivityRef.get().isFinishing()) {
            List<EventCallback> callbacks = callBackMap.get(event.getEventName());
            if (callbacks != null) {
                // An exception from a callback is logged, and the remaining callbacks and the
                // remove check below still run.
                try {
                    Logger.log(TAG + "Event Name " + event.getEventName() + "----" + callbacks.size());
                    for (EventCallback eventCallback : callbacks) {
                        try {
                            eventCallback.invokeCallback(event.getData());
                        } catch (Exception e) {
                            Logger.debug("Error", e);
                        }
                    }
                    // A JSON payload with "remove": true unregisters the callbacks of this event
                    if (event.getData() instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) event.getData();
                        try {
                            // This check runs after all callbacks, so they still receive this last
                            // payload. A "remove" value that is neither a boolean nor the string
                            // true or false throws JSONException and leaves the callbacks
                            // registered.
                            if (jsonObject.has("remove") && jsonObject.getBoolean("remove")) {
                                callBackMap.remove(event.getEventName());
                                Logger.log(TAG + " removing callbacks for " + event.getEventName());
                            }
                        } catch (JSONException e) {
                            Logger.debug("Error", e);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("Error", e);
                }
            }
        }
    }
}

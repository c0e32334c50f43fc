/*
 * Turns a JSON request into a LaunchBrowserEvent that carries its url, and dispatches it.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.internal.event.LaunchBrowserEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchBrowserEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        // The raw payload is logged before parsing, so it appears in the log even when parsing
        // fails.
        Logger.log("Inside Browser invokeCallback " + data);

        try {
            JSONObject json = new JSONObject(data.toString());
            // Invalid JSON or a missing url key is logged through Logger.error, and nothing is
            // dispatched.
            String url = json.getString("url");
            AppEventDispatcher.notify(new LaunchBrowserEvent(url));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    @Override
    public void removeCallback() {

    }
}

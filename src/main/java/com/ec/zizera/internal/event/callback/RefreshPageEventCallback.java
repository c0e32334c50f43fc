/*
 * Parses a JSON payload and dispatches a REFRESH PageLoadEvent for its page.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshPageEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // A missing page key or invalid JSON throws JSONException, which is swallowed, so no
            // refresh is dispatched.
            String page = json.getString("page");
            AppEventDispatcher.notify(new PageLoadEvent(page,  PageLoadEvent.EventType.REFRESH));
        } catch (JSONException e) {
        }
    }

    @Override
    public void removeCallback() {

    }

}

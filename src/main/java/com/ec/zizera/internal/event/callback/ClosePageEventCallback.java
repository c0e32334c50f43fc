/*
 * Parses a JSON close request and dispatches a CLOSE PageLoadEvent for the named page.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosePageEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        try {
            JSONObject event = new JSONObject(data.toString());
            // A missing page key throws JSONException, which is swallowed, so nothing is
            // dispatched.
            String page = event.getString("page");
            // Stays null unless the JSON carries a "#" key.
            String poppingUp = null;
            if(event.has("#")) {
                poppingUp = event.getString("#");
            }
            AppEventDispatcher.notify(new PageLoadEvent(page,poppingUp, PageLoadEvent.EventType.CLOSE));
        } catch(JSONException e) {            
        }
    }

    @Override
    public void removeCallback() {

    }

}

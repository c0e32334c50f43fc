/*
 * Marks a page load as finished: it dispatches a PageLoadFinishEvent, then writes page_state 100
 * and the payload's state to user_preferences and logs it.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.event.PageLoadFinishEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadFinishEventCallback implements EventCallback {

    @Override
    public void invokeCallback(final Object data) {
        try {
            // The event is dispatched first, so listeners receive it even when the payload is not
            // valid JSON and the preference writes are skipped.
            AppEventDispatcher.notify(new PageLoadFinishEvent());

            // Stays empty when the payload has no state key, and that empty value still replaces
            // the stored state_handler.
            String state = "";
            JSONObject json = new JSONObject(data.toString());

            if (json.has("state")) {
                state = json.getString("state");
            }

            ZizeraPreferences prefrence = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
            prefrence.put("page_state", 100);
            prefrence.put("state_handler", state);

            Logger.log("PageState.LOAD_FINISH - " + state);
        } catch (JSONException e) {
        }

    }

    @Override
    public void removeCallback() {

    }

}

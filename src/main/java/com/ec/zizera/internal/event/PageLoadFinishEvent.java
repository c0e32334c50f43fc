/*
 * Field-less marker event that is dispatched when a page finishes loading. Its inner callback
 * dispatches a new instance and then records page_state 100 and the parsed state in
 * user_preferences.
 */
package com.ec.zizera.internal.event;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadFinishEvent {

    /**
     * As a non-static inner class, it can only be created through a PageLoadFinishEvent instance.
     */
    class PageLoadFinishEventCallback implements EventCallback {

        @Override
        public void invokeCallback(final Object data) {
            try {
                // The event is dispatched before parsing, so listeners are notified even when data
                // is not valid JSON. In that case the JSONException skips the preference writes
                // silently.
                AppEventDispatcher.notify(new PageLoadFinishEvent());

                // Stays empty when data has no state key, which overwrites any earlier
                // state_handler with an empty string.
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
}

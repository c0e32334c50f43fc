/*
 * Records a failed page load by writing page_state -1 and the payload's state to user_preferences,
 * then logs it.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadFailEventCallback implements EventCallback {

    @Override
    public void invokeCallback(final Object data) {
        try {

            // Defaults to empty when the payload has no state key, so any previous state_handler
            // is overwritten with an empty string.
            String state = "";
            // Invalid JSON throws here; the exception is swallowed and nothing is written.
            JSONObject json = new JSONObject(data.toString());

            if (json.has("state")) {
                state = json.getString("state");
            }

            ZizeraPreferences prefrence = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
            prefrence.put("page_state", -1);
            prefrence.put("state_handler", state);

            Logger.log("PageState.LOAD_FAIL - " + state);


        } catch (JSONException e) {

        }
    }

    @Override
    public void removeCallback() {

    }
}

/*
 * Restarts the app on request and ignores the payload entirely.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

public class RestartAppEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        Logger.log("Restarting Zizera SDK by event...");
        ZizeraPreferences prefrence = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // app_prev_state is set to -100 before restart is called, so the value is already stored
        // when the restart begins.
        prefrence.put("app_prev_state", -100);
        ZizeraApp.restart();
    }

    @Override
    public void removeCallback() {

    }

}

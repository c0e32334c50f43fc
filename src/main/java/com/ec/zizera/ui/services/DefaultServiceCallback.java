/*
 * Relays results of native service calls back to JavaScript callbacks identified by a callback ID,
 * through a weakly held JSHelper. Each method first reads the helper and does nothing once it has
 * been garbage-collected. setData and onError invoke the JS callback and then remove it.
 * invokeCallback fires it but leaves it registered for later calls, and removeCallback only
 * unregisters it.
 */
package com.ec.zizera.ui.services;

import android.support.annotation.NonNull;

import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.web.JSHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default service call back class
 */
public class DefaultServiceCallback implements IServiceCallBack, EventCallback {

    /**
     * Held weakly so this callback does not keep the helper alive; get() may return null
     * afterwards.
     */
    WeakReference<JSHelper> jsHelper;
    String callbackID;

    public DefaultServiceCallback(@NonNull JSHelper jsHelper, @NonNull String callbackID) {
        this.jsHelper = new WeakReference<>(jsHelper);
        this.callbackID = callbackID;
    }

    public DefaultServiceCallback() {
    }

    @Override
    public void setData(@NonNull Object data) {
        JSHelper helper = jsHelper.get();
        if (helper == null)
            return;
        helper.callJSMethod("zizera.services.callback.invokeAndRemove", callbackID, String.valueOf(data), false);
    }

    @Override
    public void onError(int errorCode, String errorMSG) {
        JSHelper helper = jsHelper.get();
        if (helper == null)
            return;
        try {
            // For errorCode 5 and message "Timeout", the JS side receives the text of an object
            // with errorCode 5 and response "Timeout". It also gets the true flag and the "json"
            // tag, whereas the success path passes false.
            JSONObject errorObj = new JSONObject();
            errorObj.put("errorCode", errorCode);
            errorObj.put("response", errorMSG);
            helper.callJSMethod("zizera.services.callback.invokeAndRemove", callbackID, errorObj.toString(), true, "json");
        } catch (JSONException e) {
            Logger.log("Exception thrown while adding json error value" + e);
        }
    }

    @Override
    public void invokeCallback(@NonNull Object data) {
        JSHelper helper = jsHelper.get();
        if (helper == null)
            return;
        // Uses the invoke variant, not invokeAndRemove, so the same callback ID can receive
        // several results until removeCallback runs.
        helper.callJSMethod("zizera.services.callback.invoke", callbackID, String.valueOf(data), false);
    }

    @Override
    public void removeCallback() {
        JSHelper helper = jsHelper.get();
        if (helper == null)
            return;
        helper.callJSMethod("zizera.services.callback.remove", callbackID);
    }
}

/*
 * Carries a ZUrl to record in history, optionally with a DefaultServiceCallback. The fields are
 * public and mutable, and callback stays null when the url-only constructor is used.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.history.ZUrl;
import com.ec.zizera.ui.services.DefaultServiceCallback;

public class HistoryCaptureEvent {

    public ZUrl mUrl;
    public DefaultServiceCallback callback;

    public HistoryCaptureEvent(final ZUrl url) {
        this.mUrl = url;
    }

    /**
     * constructor for service callback
     * @param url
     * @param callback
     */
    public HistoryCaptureEvent(final ZUrl url, DefaultServiceCallback callback) {
        this.mUrl = url;
        this.callback = callback;

    }

    public ZUrl getZUrl() {
        return mUrl;
    }

    /**
     * Returns null for events built with the url-only constructor.
     */
    public DefaultServiceCallback getCallback() {
        return callback;
    }
}

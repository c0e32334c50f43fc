package com.ec.zizera.internal.event.callback;

/**
 * Callback registered for a named application event, e.g. a page's native event listener.
 */
public interface EventCallback {

    void invokeCallback(Object data);

    /**
     * Called when the callback is unregistered.
     */
    void removeCallback();
}

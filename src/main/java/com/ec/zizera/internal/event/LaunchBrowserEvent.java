/*
 * Immutable carrier for the url that LaunchBrowserEventCallback dispatches.
 */
package com.ec.zizera.internal.event;

public class LaunchBrowserEvent {
    private String url;

    public LaunchBrowserEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

package com.ec.zizera.internal.event;

/**
 * Page load progress of the web view: status 0 when a page starts loading, 1 when it has finished.
 */
public class WebViewLoaded {

    private int mStatus;
    private String mUrl;

    public WebViewLoaded(int status, String url) {
        mStatus = status;
        mUrl = url;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }
}

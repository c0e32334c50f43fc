package com.ec.zizera.ui;

/**
 * Page load callbacks of a {@link ZizeraWebView}.
 */
public interface ZizeraWebViewClient {

    /**
     * @return true when the url is handled here and the web view must not load it.
     */
    boolean shouldOverrideUrlLoading(ZizeraWebView view, String url);

    void onPageStarted(ZizeraWebView view, String url);

    void onPageFinished(ZizeraWebView view, String url);

    void onReceivedLoadError(ZizeraWebView view, int errorCode, String description, String failingUrl);

}

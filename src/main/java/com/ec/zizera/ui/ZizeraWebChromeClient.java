package com.ec.zizera.ui;

/**
 * Browser chrome callbacks of a {@link ZizeraWebView}.
 */
public interface ZizeraWebChromeClient {

    /**
     * @return true when the console message was handled.
     */
    boolean onConsoleMessage(String message);

}

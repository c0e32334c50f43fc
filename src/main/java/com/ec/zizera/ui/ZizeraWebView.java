package com.ec.zizera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A web view that hosts the app's pages. DefaultZizeraWebView is the WebView based implementation.
 */
public interface ZizeraWebView {

    /**
     * The Android view to add to the layout.
     */
    View getView();

    void loadURL(String url);

    void reload(int mode);

    String getUrl();

    void clearCache(boolean includeDiskFiles);

    void destroy();

    /**
     * True when the back/forward list holds more than the current page.
     */
    boolean containsHistory();

    boolean save(Bundle saveBundle);

    boolean restore(Bundle restoreBundle);

    void registerReceiver();

    void unregisterReceiver();

    void setWebViewClient(ZizeraWebViewClient webViewClient);

    void setWebChromeClient(ZizeraWebChromeClient webChromeClient);

    void setWebChromeClient(ZizeraWebChromeClientImpl webChromeClient);

    /**
     * Runs a script in the current page.
     */
    void evaluateJS(String script);

    void show();

    void hide();

    /**
     * Moves the current page to the given fragment (location hash).
     */
    void loadFragment(String pageName);

    boolean onNewIntent(Intent newIntent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}

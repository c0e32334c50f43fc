package com.ec.zizera.internal.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ec.zizera.internal.log.Logger;

/**
 * JS callback handler to handle services
 * Class is used to invoke JS methods on webview from services
 */
public class ZJsHandler {

    public Activity activity;
    WebView webView;
    IZizeraWeb mIZizera;

    public ZJsHandler() { }

    /**
     * @param activity {@link Activity} hosting the webview
     * @param IHandler handler receiving native events
     * @param view     webview to load javascript into
     */
    public ZJsHandler(Activity activity, IZizeraWeb IHandler, WebView view) {
        this.activity = activity;
        this.webView = view;
        this.mIZizera = IHandler;
    }

    /**
     * Emits event to the listener from native
     *
     * @param nativeEvent event passed to the handler
     */
    @JavascriptInterface
    public void zizeraNativeHandler(String nativeEvent) {
        Logger.log("zizeraNativeHandler:");
        mIZizera.zizeraNativeHandler(nativeEvent);
    }

    public void fromNativeCall(String functionName, String params) {
        final String  webUrl = "javascript:" + functionName + "('" + params + "')";
        Logger.log("fromNativeCall:" + webUrl);
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(webUrl);
                    }
                }
            });
        }
    }

}

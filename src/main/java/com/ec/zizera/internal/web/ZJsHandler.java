package com.ec.zizera.internal.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;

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
        final String  webUrl = "javascript:" + functionName + "('" + escapeJs(params) + "')";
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

    private static String escapeJs(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}

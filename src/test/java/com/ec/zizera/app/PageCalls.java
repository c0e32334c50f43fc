package com.ec.zizera.app;

import android.webkit.WebView;

import com.ec.zizera.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the page's zizeraJSInterface as a page would when no single answer is awaited: without a
 * callback id (methods that take none), or with one that is answered later (event listeners).
 */
class PageCalls {

    private static int ids;

    /** nativeInvoke(service, method, args); runs the host's part once and returns the last evaluated script. */
    static String call(Host host, String service, String method, String args) {
        host.send(service, method, args);
        host.step();
        return lastScript(host);
    }

    /** nativeInvoke with a new callback id, which is returned. */
    static String callWithId(Host host, String service, String method, String args) {
        String id = "ev" + (++ids);
        host.send(service, method, args, id);
        host.step();
        return id;
    }

    static String lastScript(Host host) {
        WebView webView = Host.webView(host.current());
        return webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
    }
}

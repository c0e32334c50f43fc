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
        send(host, service, method, args);
        host.step();
        return lastScript(host);
    }

    /** nativeInvoke(service, method, args) only; the host's part is not run, so intents started stay unread. */
    static void send(Host host, String service, String method, String args) {
        invoke(host, new Class<?>[]{String.class, String.class, String.class}, service, method, args);
    }

    /** nativeInvoke with the callback id given; the host's part is not run. */
    static void send(Host host, String service, String method, String args, String id) {
        invoke(host, new Class<?>[]{String.class, String.class, String.class, String.class}, service, method, args, id);
    }

    /** nativeInvoke with a new callback id, which is returned. */
    static String callWithId(Host host, String service, String method, String args) {
        String id = "ev" + (++ids);
        invoke(host, new Class<?>[]{String.class, String.class, String.class, String.class}, service, method, args, id);
        host.step();
        return id;
    }

    static String lastScript(Host host) {
        WebView webView = Host.webView(host.current());
        return webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static void invoke(Host host, Class<?>[] types, Object... args) {
        Object bridge = shadowOf(Host.webView(host.current())).getJavascriptInterface("zizeraJSInterface");
        try {
            bridge.getClass().getMethod("nativeInvoke", types).invoke(bridge, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.ec.zizera.internal.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.zizera.ui.ZizeraWebView;

/**
 * Used to invoke javascript methods within the associated {@link com.ec.zizera.ui.ZizeraWebView}
 */
public abstract class JSHelper {
    JSMethodInvocationQueue methodInvocationQueue;

    /**
     * Creates javascript helper view object for given webview.
     *
     * @param webView  {@link com.ec.zizera.ui.ZizeraWebView} to invoke methods on.
     * @param activity {@link Activity} for the {@link com.ec.zizera.ui.ZizeraWebView}.
     */
    public JSHelper(ZizeraWebView webView, Activity activity) {
        methodInvocationQueue = new JSMethodInvocationQueue(webView, activity);
    }

    /**
     * Calls a javascript method as in the {@code methodName} with {@code args} as the array of arguments.
     *
     * @param methodName method name of the javascript function.
     * @param args       arguments to pass to the function.
     */
    public void callJSMethod(@NonNull String methodName, @NonNull Object... args) {
        JSMethodInvocationQueue.JSMessage message = new JSMethodInvocationQueue.JSMessage(methodName, args);
        methodInvocationQueue.invoke(message);
    }

}

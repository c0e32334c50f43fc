package com.ec.zizera.internal.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ZizeraWebView;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraServiceFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * {@link ZJSInterfaceInstance} injected into the {@link ZizeraWebView}. Receives service/action invocations and performs them.
 */
public class ZJSInterfaceInstance extends JSHelper implements ZJSInterface {

    /**
     * Creates {@link ZJSInterfaceInstance} for the {@link ZizeraWebView} specified.
     *
     * @param webView  {@link ZizeraWebView} associated with this {@link ZJSInterfaceInstance}.
     * @param activity {@link Activity} associated with the {@link ZizeraWebView}.
     */
    public ZJSInterfaceInstance(ZizeraWebView webView, Activity activity) {
        super(webView, activity);
        ZizeraServiceFactory.initialiseProviders();
    }

    /**
     * Invokes service connectors based on the specific action passed by service connectors
     *
     * @param serviceName service connectors name
     * @param methodName  service methodName
     * @param params      serviceMethodparams
     */
    @Override
    @JavascriptInterface
    public void nativeInvoke(String serviceName, String methodName, String params) {
        Logger.log("Inside nativeInvoke::" + serviceName + " , " + methodName + "  , " + params);
        ArrayList params1 = getArguments(params);
        if (params1 != null) {
            invokeNativeMethod(serviceName, methodName, params1);
        } // if ends
    }

    /**
     * @param arg    service provider name
     * @param action method to invoke on the provider
     * @param method JSON array of arguments for the method
     */
    @Override
    @JavascriptInterface
    public void performAction(String arg, String action, String method) {
        Logger.log("Inside performAction:: Sys Call " + action + "  , " + method);
        ArrayList params1 = getArguments(method);
        if (params1 != null) {
            invokeNativeMethod(arg, action, params1);
        } // if ends
    }

    @Override
    @JavascriptInterface
    public void nativeInvoke(String serviceName, String methodName, String params, String callBack) {
        Logger.log("Inside nativeInvoke::" + serviceName + " , " + methodName + "  , " + params + " , " + callBack);

        ArrayList params1 = getArguments(params);
        if (params1 != null) {
            params1.add(new DefaultServiceCallback(this, callBack));
            invokeNativeMethod(serviceName, methodName, params1);
        } // if ends
    }

    private ArrayList getArguments(String params) {
        JSONArray jsonArray;
        ArrayList params1 = null;
        Logger.log("args=> arguments:" + params);
        params1 = new ArrayList();
        try {
            jsonArray = new JSONArray(params);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object val = jsonArray.get(i);
                Logger.log("args=> val=" + val);
                if (!val.toString().equals("null")) {
                    params1.add(val);
                }
            }
            Logger.log("args=> " + params1);
        } catch (JSONException e) {
            Logger.log("invalid argument format not a json object:::" + e);
        }
        return params1;
    }

    private void invokeNativeMethod(String serviceConnector, String method, ArrayList params1) {

        Method m = null;
        if (method != null) {
            Class[] classTypes = new Class[params1.size()];
            int count = 0;
            for (Object obj : params1) {
                Class val = obj.getClass();
                classTypes[count] = val;
                count++;
            }
            try {
                Object service = null;
                service = ZizeraServiceFactory.getProvider(serviceConnector);

                if (service != null && method != null) {
                    m = service.getClass().getMethod(method, classTypes);
                    Logger.log("Method found::" + m.getName());
                    m.invoke(service, params1.toArray());
                    Logger.log("invoking method...");
                }

            } catch (NoSuchMethodException e) {
                Logger.log("NoSuchMethodException is thrown:method:" + m + ":" + e);
            } catch (Exception e) {
                Logger.log("Exception is thrown::" + e);
            }
        } // if ends
    }
}

package com.ec.zizera.internal.web;

/**
 * The methods a page calls on the JS interface object to reach the native services.
 */
public interface ZJSInterface {

    /**
     * @param serviceName service id
     * @param methodName  service method
     * @param params      JSON array of the method arguments
     */
    void nativeInvoke(String serviceName, String methodName, String params);

    /**
     * As {@link #nativeInvoke(String, String, String)}; the answer goes to the JS callback with
     * the given id.
     */
    void nativeInvoke(String serviceName, String methodName, String params, String callBack);

    void performAction(String arg, String action, String method);

}

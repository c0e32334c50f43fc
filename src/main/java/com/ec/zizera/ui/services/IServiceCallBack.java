package com.ec.zizera.ui.services;

/**
 * Result of a service call: setData on success, onError with an error code and message otherwise.
 */
public interface IServiceCallBack {

    void setData(Object data);

    void onError(int errorCode, String errorMessage);
}

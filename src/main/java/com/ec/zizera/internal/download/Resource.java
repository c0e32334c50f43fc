package com.ec.zizera.internal.download;

import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONObject;

/**
 * One downloadable asset or resource set, as built by ResourceFactory. Results are reported
 * through the callback.
 */
public interface Resource {

    void get(IServiceCallBack callback);

    void download(JSONObject options, IServiceCallBack callback);

    void getContent(IServiceCallBack callback);

    void remove(IServiceCallBack callback);

    void setExpiry(JSONObject expiryData, DefaultServiceCallback callback);

}

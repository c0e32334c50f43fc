/*
 * Provides one shared entry point for publication queries. Each method passes its arguments
 * unchanged to the publication service that ZizeraApp.Services returns at call time, so the
 * service used can differ between calls.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.ZizeraApp;

import org.json.JSONObject;

public class Publications {

    private static Publications sInstance;

    public static Publications getInstance() {
        // Created lazily on the first call; later calls return the same instance.
        if (sInstance == null)
            sInstance = new Publications();
        return sInstance;
    }


    public void getPublicationsList(DefaultServiceCallback callBack) {
        ZizeraApp.Services.getPublicationService().getPublicationsList(callBack);
    }

    public void getPublicationsList(String object, DefaultServiceCallback callBack) {
        ZizeraApp.Services.getPublicationService().getPublicationsList(object, callBack);
    }

    public void getPublications(String lastModified, String immediate, DefaultServiceCallback callBack) {
        ZizeraApp.Services.getPublicationService().getPublications(lastModified, immediate, callBack);
    }

    /**
     * Resolves to the interface's getProductsDetails overload that takes one String and a
     * callback.
     */
    public void getProductsDetails(String productArray, DefaultServiceCallback callBack) {
        ZizeraApp.Services.getPublicationService().getProductsDetails(productArray, callBack);
    }

    public void getProductsDetails(String productArray, String immediate, DefaultServiceCallback callback) {
        // Resolves to the overload taking two Strings, passing productArray first and immediate
        // second.
        ZizeraApp.Services.getPublicationService().getProductsDetails(productArray, immediate, callback);
    }

    public void getProductsDetails(JSONObject productArray, DefaultServiceCallback callBack) {
        ZizeraApp.Services.getPublicationService().getProductsDetails(productArray, callBack);
    }

    public void getProductsDetails(JSONObject productArray, String immediate, DefaultServiceCallback callBack) {
        ZizeraApp.Services.getPublicationService().getProductsDetails(productArray, immediate, callBack);
    }

}

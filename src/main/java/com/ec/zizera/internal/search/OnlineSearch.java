/*
 * Performs a search over the network. AppConfig builds the URL from the model, publication id,
 * input and query object, and the REST manager issues a GET. The response body reaches the
 * callback as an unparsed string, and errors pass through with their original code and message,
 * with no formatting or duplicate filtering.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONObject;

class OnlineSearch implements ISearchBase {
    JSONObject queryObject;
    String model;

    public OnlineSearch(String model, JSONObject queryObject) {
        this.model = model;
        this.queryObject = queryObject;
    }

    @Override
    public void query(String pubId, String inputValue, IServiceCallBack callBack) {
        ZizeraRestManager.getRestManager().get(AppConfig.getSearchURL(model,pubId,inputValue,queryObject), new ZRestCallback<String>() {
            @Override
            public void onSuccess(String result) {
               callBack.setData(result);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callBack.onError(errorCode,errorMessage);

            }

            @Override
            public Class<?> getReturnType() {
                return String.class;
            }
        });

    }

}

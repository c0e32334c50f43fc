/*
 * Opens a page from a JSON request. It takes the page id directly or looks it up from a state
 * through StateHandler, records the page in AppHistory, builds an OPEN PageLoadEvent and
 * dispatches it. When the isChinaStoreBuild flag is set and params carries a url, the event is
 * dispatched only if URLUtils.isDomainListed does not find that url in Settings.BLOCK_LIST. Parse
 * errors are logged and stop the launch.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.URLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPageEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        Logger.log("Inside invokeCallback " + data);
        try {
            JSONObject json = new JSONObject(data.toString());
            String page = "";
            String subState="";
            // page takes precedence over state. With neither key present, getString("state")
            // throws and the error is logged. subState is read only in the state branch, so it
            // stays empty when page is given.
            if (json.has("page")) {
                page = json.getString("page");
            } else {
                String state = json.getString("state");
                page = StateHandler.getInstance().getPageId(state);
                if (json.has("subState")) {
                    subState = json.getString("subState");
                }
            }

            JSONObject params = null;
            if(json.has("params")) {
                params = json.getJSONObject("params");
            }

            // History is pushed before the block-list check, so a blocked url still adds a history
            // entry.
            AppHistory.getInstance().push(new ZUrl(true, page));

            PageLoadEvent loadPageEvent = null;
            // Without params, the whole raw data is passed along. With params and non-null data,
            // the five-argument form also carries subState and data.
            if (params == null) {
                loadPageEvent = new PageLoadEvent(page, data, PageLoadEvent.EventType.OPEN);
            } else if (params != null && data != null) {
                loadPageEvent = new PageLoadEvent(page, subState, params, data, PageLoadEvent.EventType.OPEN);
            } else {
                loadPageEvent = new PageLoadEvent(page, subState, params, PageLoadEvent.EventType.OPEN);
            }

            if (!ZizeraApp.BuildConfig.isChinaStoreBuild) {
                AppEventDispatcher.notify(loadPageEvent);
            } else {
                if (params != null) {
                    if (params.has("url")) {
                        if (params.has("url") && params.getString("url") != null) {
                            boolean isOnBlackList = URLUtils.isDomainListed(params.getString("url"), Settings.BLOCK_LIST);
                            if (!isOnBlackList) {
                                AppEventDispatcher.notify(loadPageEvent);
                            }
                        }
                        // else nothing
                    } else {
                        AppEventDispatcher.notify(loadPageEvent);
                    }
                } else {
                    AppEventDispatcher.notify(loadPageEvent);
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    @Override
    public void removeCallback() {

    }

}

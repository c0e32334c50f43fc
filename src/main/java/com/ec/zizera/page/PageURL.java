/*
 * Builds the URL that loads a page's index HTML from local storage and provides ready-made query
 * parameters for that URL. get picks the page's "<locale>_index.html" for the user's locale if
 * that file exists, and falls back to the default locale otherwise. It then adds a query string
 * built from a JSON object and a fragment taken from the div name. The result is passed through
 * URLUtils.appendAppOnlineParams. The two toolbar helpers build JSON objects that are meant to be
 * passed to get as its param.
 */
package com.ec.zizera.page;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PageURL {

    private PageURL() {
    }

    public static String get(String name, String div, JSONObject param) {

        String page = String.format("file://%s", FileManager.getPageResourcePath(name));
        String pageFullPathLocal = String.format("%s", FileManager.getPageResourcePath(name)
                + String.format("/%s_index.html", UserPreferences.getLocaleId()));
        String pageFullPath;

        // The user's locale is used only when its id is non-empty and its file exists. The
        // default-locale file is used without checking that it exists.
        if (!"".equals(UserPreferences.getLocaleId()) && FileUtils.isExits(pageFullPathLocal)) {
            pageFullPath = page + String.format("/%s_index.html", UserPreferences.getLocaleId());
        } else {
            pageFullPath = String.format("%s", FileManager.getPageResourcePath(name)
                    + String.format("/%s_index.html", ZizeraApp.sDefaultLocaleId));
            pageFullPath = page + String.format("/%s_index.html", ZizeraApp.sDefaultLocaleId);
        }

        Logger.log("Param :" + pageFullPath);

        // There are three outcomes: params and div give "?query#div", params alone give "?query",
        // and div alone gives "#div". For example, param {"toolbar":"disable"} with div "s1"
        // yields ".../fr_index.html?toolbar=disable#s1".
        if (param != null && param.keys().hasNext() && div != null) {
            StringBuilder paramBuilder = new StringBuilder();
            Iterator<String> iterator = param.keys();

            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = param.get(key);
                    // An "&" is added only when another key follows, so the query has no trailing
                    // separator. Keys and values go in unencoded, using their string form.
                    if (iterator.hasNext()) {
                        paramBuilder.append(String.format("%s=%s&", key, value));
                    } else {
                        paramBuilder.append(String.format("%s=%s", key, value));
                    }
                }
            } catch (JSONException e) {
                // When a lookup fails, the pairs built before the failure are still used.
                Logger.error(e);
            }
            // The builder can be empty here if the first lookup failed, and then only the fragment
            // is added.
            if (paramBuilder.length() > 0) {
                pageFullPath = String.format("%s?%s#%s", pageFullPath, paramBuilder.toString(), div);
            } else {
                pageFullPath = String.format("%s#%s", pageFullPath, div);
            }
        } else if (param != null && param.keys().hasNext()) {
            StringBuilder paramBuilder = new StringBuilder();
            Iterator<String> iterator = param.keys();

            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = param.get(key);
                    if (iterator.hasNext()) {
                        paramBuilder.append(String.format("%s=%s&", key, value));
                    } else {
                        paramBuilder.append(String.format("%s=%s", key, value));
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
            Logger.log("Param:" + paramBuilder);
            if (paramBuilder.length() > 0) {
                pageFullPath = String.format("%s?%s", pageFullPath, paramBuilder.toString());
            }

        } else if (div != null) {

            pageFullPath = String.format("%s#%s", pageFullPath, div);
        }

        // Every branch ends here, including when param and div are both absent.
        return URLUtils.appendAppOnlineParams(pageFullPath);
    }

    private static String prepareTestView() throws ZException {

        Logger.log("Insdie prepareTestView");
        String localPath = null;

        Logger.log("prepareWebView localPath:" + localPath);

        return localPath;
    }

    // This will disable the toolbar inside the Page
    public static JSONObject getParamForDisableToolbar() {

        // When passed as param to get, this object becomes the query pair "toolbar=disable".
        JSONObject param = new JSONObject();

        try {
            param.put("toolbar", "disable");
        } catch (JSONException e) {
        }

        return param;
    }

    // This will enable the toolbar inside the Page
    public static JSONObject getParamForEnableToolbar() {

        // When passed as param to get, this object becomes the query pair "toolbar=enable".
        JSONObject param = new JSONObject();

        try {
            param.put("toolbar", "enable");
        } catch (JSONException e) {
        }

        return param;
    }
}

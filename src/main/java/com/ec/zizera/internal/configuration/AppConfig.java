/*
 * Holds public, mutable static settings (base URLs, network and download options, transition
 * settings, host-app flag) and builds search request URLs from them. getSearchURL starts from
 * BASE_URL plus one of three search endpoints, then appends an encoded scope and the remaining
 * parameters. isStreaming reads DOWNLOAD_OPTION. Results depend on whatever values were assigned
 * to these fields before the call.
 */
package com.ec.zizera.internal.configuration;

import android.net.Uri;

import com.ec.zizera.animation.TransitionType;
import com.ec.zizera.internal.log.Logger;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public final class AppConfig {

    public static String LIVE_URL_DOMAIN = "https://dev-app.example/app/";
    public static String ASSET_BASE_URL = "https://staging-assets.example/app/";
    /**
     * BASE_URL and CDN_BASE_URL copy LIVE_URL_DOMAIN only when the class initializes, so assigning
     * LIVE_URL_DOMAIN later does not change them.
     */
    public static String BASE_URL = LIVE_URL_DOMAIN;
    public static String CDN_BASE_URL = LIVE_URL_DOMAIN;
    public static String NETWORK_OPTION = "offline";
    public static String DOWNLOAD_OPTION = "streaming";
    public static long TRANSITION_DURATION = 500;
    public static String TRANSITION_TYPE = TransitionType.NONE.getName();
    public static boolean IS_ZIZERA_HOST_APP = false;


    /**
     * BuildConfig.getAsJson uses the APPLICATION_MODE and CHINA_STORE_BUILD keys from this
     * interface as JSON field names.
     */
    public interface Attributes {
        String APPCONFIG = "appConfig";
        String APPLICATION_ID = "applicationId";
        String API_KEY = "apiKey";
        String API_BASE_URL = "apiBaseUrl";
        String ASSET_BASE_URL = "assetBaseUrl";
        String CDN_BASE_URL = "cdnBaseUrl";
        String APPLICATION_MODE = "mode";
        String CLIENT_NAME = "clientName";
        String ENABLE_DEBUG = "enableDebug";
        String LOCALE_TYPE = "localeType";
        String JASMINE_APPID = "jasmineAppId";
        String NETWORK_OPTION = "networkOption";
        String DOWNLOAD_OPTION = "downloadOption";
        String TRANSITION_TYPE = "transitionType";
        String IS_ZIZERA_HOST_APP = "isZizeraHostApp";
        String CHINA_STORE_BUILD = "chinaStoreBuild";
        String LIVE_URL_DOMAIN = "liveUrlDomain";
    }

    public static String getSearchURL(String typeOfSearch, String scope, String phrase, JSONObject parameters) {

        String requestUrl;
        // The type is matched ignoring case, and a null or unknown type falls through to
        // contentsearch. Example: type "Products" with phrase "a b" gives BASE_URL +
        // "v1/services/search/products?q=a%20b".
        if ((typeOfSearch != null) && (typeOfSearch.equalsIgnoreCase("auto_complete"))) {
            requestUrl = String.format("%sv1/services/search/auto_complete/para_complete?q=%s", BASE_URL, Uri.encode(phrase));
        } else if ((typeOfSearch != null) && (typeOfSearch.equalsIgnoreCase("products"))) {
            requestUrl = String.format("%sv1/services/search/products?q=%s", BASE_URL, Uri.encode(phrase));
        } else {
            requestUrl = String.format("%sv1/services/search/contentsearch?q=%s", BASE_URL, Uri.encode(phrase));
        }

        // An empty scope is skipped, so no bare "&scope=" is appended.
        if ((scope != null) && (!(scope.equalsIgnoreCase(""))))
            requestUrl = requestUrl + String.format("&scope=%s", Uri.encode(scope));

        // Keys in this list are never copied from parameters, so the q and scope already placed
        // above are not repeated.
        String[] paramsToIgnore = {"q", "mode", "scope", "model_name"};
        // A null parameters object throws, and so does any failing lookup. The empty catch then
        // returns the URL built so far and skips the remaining keys.
        try {
            for (Iterator<String> iter = parameters.keys(); iter.hasNext(); ) {
                String strKey = iter.next();
                // Entries with an empty value are dropped. Key and value are each encoded.
                if ((strKey != null) && (!(Arrays.asList(paramsToIgnore).contains(strKey))) && (parameters.getString(strKey) != null) && (!(parameters.getString(strKey).equalsIgnoreCase("")))) {
                    requestUrl = requestUrl + String.format("&%s=%s", Uri.encode(strKey), Uri.encode(parameters.getString(strKey)));
                }
            }
        } catch (Exception e) {
        }
        Logger.log("Search url:" + requestUrl);
        return requestUrl;
    }

    /**
     * Returns true only for the exact, case-sensitive value "streaming". A null DOWNLOAD_OPTION
     * gives false.
     */
    public static boolean isStreaming(){
        if("streaming".equals(DOWNLOAD_OPTION)){
            return  true;
        } else {
            return false;
        }
    }
}

/*
 * Declares the HTTP operations the networking layer offers and the HttpResponse value they return.
 * A non-null response object means success; otherwise errorCode describes the failure.
 */
package com.ec.zizera.internal.net.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public interface Network {

    /**
     * The int constructor leaves response null, and the Object constructor leaves errorCode at 0.
     * So new HttpResponse(true) boxes to Boolean and counts as success, while new
     * HttpResponse(404) is an error.
     */
    class HttpResponse {
        Object response;
        int errorCode; // error code is response
        /**
         * No constructor sets it; it changes only through seteTag.
         */
        String eTag;

        public String geteTag() {
            return eTag;
        }

        public void seteTag(String eTag) {
            this.eTag = eTag;
        }

        public HttpResponse(@Nullable Object response) {
            this.response = response;
        }

        public HttpResponse(int errorCode) {
            this.errorCode = errorCode;
        }

        public @Nullable Object getResponse() {
            return response;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public @NonNull HttpResponse downloadFileToDestination(@NonNull String url,
            @NonNull String filepath, @Nullable HashMap<String, String> headers,
            @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    public @NonNull HttpResponse getResponseFromUrl(@NonNull String url,
            @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    public @NonNull HttpResponse postToUrl(@NonNull String url,
            @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postData)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    public @NonNull HttpResponse deleteToUrl(@NonNull String url,
            @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postData)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    /**
     * Connect timeout in milliseconds: 300 * 1000 = 300,000 ms, which is 300 seconds.
     */
    public static final int TIME_OUT = 300 * 1000;

    /**
     * Query parameter name under which HttpUrlNetwork's getConnection appends the API key to each
     * request URL.
     */
    public static final String NETWORK_API_KEY_NAME = "API-KEY";

}

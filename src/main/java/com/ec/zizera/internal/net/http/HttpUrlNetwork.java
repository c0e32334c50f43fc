/*
 * Sends HTTP requests with HttpURLConnection and returns the outcome as a Network.HttpResponse.
 * Each method opens its connection through one of the getConnection overloads, which rebuild the
 * URL with the API key appended as a query parameter. It then sets the headers and the TIME_OUT
 * connect timeout and checks the status with isValidResponse. Only 200 and 201 count as success: a
 * GET yields the body text, a download writes the body to a file, and POST and DELETE send
 * postData as a JSON object. Any other code comes back as an HttpResponse holding just that code.
 * Each method closes its streams and disconnects in a finally block, and I/O exceptions propagate
 * to the caller.
 */
package com.ec.zizera.internal.net.http;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

@Deprecated
class HttpUrlNetwork implements Network {

    /**
     * Streams the body straight to filePath, creating the parent directories first, and returns
     * HttpResponse(true), whose boxed Boolean payload marks success; null headers or queryParams
     * are skipped.
     */
    @Override
    public @NonNull HttpResponse downloadFileToDestination(@NonNull String url,
            @NonNull String filePath, @Nullable HashMap<String, String> headers,
            @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        long startTime = SystemClock.elapsedRealtime();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = getConnection(url, queryParams);
            // getConnection returns null for a scheme other than http or https.
            if (httpURLConnection == null) {
                return null;
            }
            // A chunk length of 0 makes the connection use its default chunk size.
            httpURLConnection.setChunkedStreamingMode(0);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            httpURLConnection.setConnectTimeout(TIME_OUT);// 5 min
            // the connection URL carries the API key, so only the requested URL is logged
            Logger.log("Url to download::" + url);
            // getResponseCode sends the request and waits for the status line, so headers and the
            // timeout must be set before this call.
            int responseCode = httpURLConnection.getResponseCode();
            if (!isValidResponse(responseCode)) {
                // For a status such as 404, no file is created and the response holds only the
                // code.
                return new HttpResponse(responseCode);
            }
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 4096);
            FileUtils.checkNCreateParentDir(filePath);
            fileOutputStream = new FileOutputStream(filePath);
            FileUtils.copyStream(inputStream, fileOutputStream);
            // Flushes the file before the finally block closes it.
            fileOutputStream.flush();
            return new HttpResponse(true);
        } finally {
            // The finally block runs on every return and exception; the elapsed time in
            // milliseconds comes from elapsedRealtime, which keeps counting across wall-clock
            // changes.
            if (ZizeraApplication.isDebugBuild()) {
                Logger.log("Time taken to downloadFileToDestination ::("
                        + (SystemClock.elapsedRealtime() - startTime) + ")");
            }

            Logger.log("Closing the stream and url connection");
            FileUtils.closeStream(inputStream);
            FileUtils.closeStream(fileOutputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * When the status is 200 or 201, the whole body is read into memory as one string and returned
     * as the payload; otherwise only the status code is returned.
     */
    public HttpResponse getResponseFromUrl(@NonNull String url,
            @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        InputStream inputStream = null;
        long startTime = SystemClock.elapsedRealtime();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = getConnection(url, queryParams);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }
            httpURLConnection.setConnectTimeout(TIME_OUT);// 5 min
            httpURLConnection.setDoInput(true);
            Logger.log("Url trying to get is :: " + url);
            int responseCode = httpURLConnection.getResponseCode();
            if (isValidResponse(responseCode)) {
                inputStream = httpURLConnection.getInputStream();
                return new HttpResponse(FileUtils.readStream(inputStream));
            } else {
                return new HttpResponse(responseCode);
            }

        } finally {
            if (ZizeraApplication.isDebugBuild()) {
                Logger.log("Time taken to getResponseFromUrl ::("
                        + (SystemClock.elapsedRealtime() - startTime) + ")");
            }

            FileUtils.closeStream(inputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

    }

    /**
     * Sends postData as a JSON object body, so {name=a} is written as {"name":"a"}; only the
     * status code is read, and the response body is ignored. This overload of getConnection adds
     * the API key but no other query parameters.
     */
    public @NonNull HttpResponse postToUrl(@NonNull String url,
            @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postData)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = getConnection(url);
            // The method must be set before getOutputStream opens the connection.
            httpURLConnection.setRequestMethod("POST");
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            httpURLConnection.setConnectTimeout(TIME_OUT);// 5 min
            httpURLConnection.setDoOutput(true);
            Logger.log("Url trying to post is :: " + url);
            JSONObject outputJSONObject = new JSONObject(postData);

            String dataToPost = outputJSONObject.toString();
            outputStream = httpURLConnection.getOutputStream();
            // getBytes() with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            outputStream.write(dataToPost.getBytes());
            outputStream.flush();
            // Reading the status completes the exchange after the body is written; 200 or 201
            // returns HttpResponse(true).
            int responseCode = httpURLConnection.getResponseCode();
            if (isValidResponse(responseCode)) {
                return new HttpResponse(true);
            } else {
                return new HttpResponse(responseCode);
            }
        } finally {
            FileUtils.closeStream(outputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Mirrors postToUrl with the DELETE method, still sending postData as a JSON body.
     */
    public @NonNull HttpResponse deleteToUrl(@NonNull String url,
            @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postData)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = getConnection(url);
            httpURLConnection.setRequestMethod("DELETE");
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            httpURLConnection.setConnectTimeout(TIME_OUT);// 5 min
            httpURLConnection.setDoOutput(true);
            Logger.log("Url trying to post is :: " + url);
            JSONObject outputJSONObject = new JSONObject(postData);

            String dataToPost = outputJSONObject.toString();
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(dataToPost.getBytes());
            outputStream.flush();
            int responseCode = httpURLConnection.getResponseCode();
            if (isValidResponse(responseCode)) {
                return new HttpResponse(true);
            } else {
                return new HttpResponse(responseCode);
            }
        } finally {
            FileUtils.closeStream(outputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    private HttpURLConnection getConnection(String url) throws MalformedURLException, IOException {
        URL originalUrl = new URL(url);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(originalUrl.getProtocol()).authority(originalUrl.getAuthority())
                .encodedPath(originalUrl.getPath()).encodedQuery(originalUrl.getQuery());

        builder.appendQueryParameter(NETWORK_API_KEY_NAME, Settings.API_KEY);

        String finalUrl = builder.build().toString();

        URL urlObj = new URL(finalUrl);

        // A scheme other than http or https yields null; an https connection is returned as its
        // HttpURLConnection supertype.
        String scheme = URLUtils.getScheme(finalUrl);
        if (scheme.equals("http")) {
            return (HttpURLConnection) urlObj.openConnection();
        } else if (scheme.equals("https")) {
            return (HttpsURLConnection) urlObj.openConnection();
        }
        return null;
    }

    /**
     * Does the same rebuild, then appends each queryParams entry after the key in HashMap
     * iteration order, which is unspecified; appendQueryParameter encodes values, so {q="a b"}
     * adds "&q=a%20b".
     */
    private HttpURLConnection getConnection(String url, HashMap<String, String> queryParams)
            throws MalformedURLException, IOException {
        URL originalUrl = new URL(url);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(originalUrl.getProtocol()).authority(originalUrl.getAuthority())
                .encodedPath(originalUrl.getPath()).encodedQuery(originalUrl.getQuery());
        builder.appendQueryParameter(NETWORK_API_KEY_NAME, Settings.API_KEY);
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                builder.appendQueryParameter(key, queryParams.get(key));
            }
        }
        String finalUrl = builder.build().toString();

        URL urlObj = new URL(finalUrl);

        String scheme = URLUtils.getScheme(finalUrl);
        if (scheme.equals("http")) {
            return (HttpURLConnection) urlObj.openConnection();
        } else if (scheme.equals("https")) {
            return (HttpsURLConnection) urlObj.openConnection();
        }
        return null;
    }

    /**
     * Only 200 OK and 201 Created count as success, so the callers treat any other code, such as
     * 204 or a redirect status, as an error.
     */
    private boolean isValidResponse(int responseCode) {
        Logger.log("responseCode :: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK
                || responseCode == HttpURLConnection.HTTP_CREATED) {
            return true;
        }
        return false;
    }

}

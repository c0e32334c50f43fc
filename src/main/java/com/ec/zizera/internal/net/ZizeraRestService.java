/*
 * Runs one HTTP request off the main thread as an Android AsyncTask and reports the outcome to a
 * ZRestCallback on the main thread. The constructor picks the method and inputs. doInBackground
 * sends the request through the Network from NetworkFactory and turns each exception it catches
 * into an HttpResponse. onPostExecute then routes that response to onSuccess or onError. A GET
 * either returns the body in memory or, when a location path is given, saves the body to that file
 * first.
 */
package com.ec.zizera.internal.net;

import android.os.AsyncTask;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

class ZizeraRestService extends AsyncTask<String, Integer, Network.HttpResponse> {

    public enum HTTP_METHOD {
        GET, POST, DELETE
    }

    /**
     * May be null, in which case onPostExecute drops the result without notifying anyone.
     */
    private ZRestCallback callback;
    private HTTP_METHOD method = HTTP_METHOD.GET;
    private HashMap<String, String> postParams;
    private HashMap<String, String> queryParams;
    /**
     * When set, a GET saves the body to this file path instead of holding it in memory; only
     * values starting with "/" take the download branch.
     */
    private String locationName;

    public ZizeraRestService(ZRestCallback callback) {
        this.callback = callback;
    }

    public ZizeraRestService(HTTP_METHOD method, ZRestCallback callback) {
        this.method = method;
        this.callback = callback;
    }

    public ZizeraRestService(HTTP_METHOD method, HashMap<String, String> postParams,
            ZRestCallback callback) {
        this.method = method;
        this.callback = callback;
        this.postParams = postParams;
    }

    /**
     * Leaves method at its GET default, so the location and query parameters always go with a GET.
     */
    public ZizeraRestService(String locationName, HashMap<String, String> queryParams,
            ZRestCallback callback) {
        this.callback = callback;
        this.locationName = locationName;
        this.queryParams = queryParams;
    }

    @Override
    protected Network.HttpResponse doInBackground(String... parameters) {
        // The request URL is the first argument to execute(); this read sits outside the try, so
        // an empty argument list is not turned into an HttpResponse.
        String destination = parameters[0];
        Network connection = NetworkFactory.getNetwork();
        Network.HttpResponse response = null;
        try {
            if (method == HTTP_METHOD.GET) {
                if (locationName == null) {
                    return connection.getResponseFromUrl(destination, null, queryParams);
                } else if (locationName.startsWith("/")) {
                    Logger.log("Download json to location::" + locationName);
                    response = connection.downloadFileToDestination(destination, locationName, null,
                            queryParams);
                    // Only a callback whose return type is String gets the file's text; any other
                    // callback receives the download's own response, whose payload is Boolean
                    // true.
                    if (response.getResponse() != null && callback.getReturnType() == String.class) {
                        File locationFile = new File(locationName);
                        return new Network.HttpResponse(FileUtils.readFile(locationFile.toString()));
                    }
                    return response;
                }
            } else if (method == HTTP_METHOD.POST) {
                return connection.postToUrl(destination, null, postParams);
            } else if (method == HTTP_METHOD.DELETE) {
                return connection.deleteToUrl(destination, null, postParams);
            }
        } catch (MalformedURLException e) {
            return ZError.getHttpResponseByException(e);
        } catch (ProtocolException e) {
            return ZError.getHttpResponseByException(e);
        } catch (ConnectTimeoutException e) {
            return ZError.getHttpResponseByException(e);
        } catch (IOException e) {
            return ZError.getHttpResponseByException(e);
        } catch (Exception e) {
            return ZError.getHttpResponseByException(e);
        }
        // Reached when no branch returned, such as a GET whose locationName is set but does not
        // start with "/".
        return ZError.getHttpResponseByException(null);
    }

    @Override
    protected void onPostExecute(Network.HttpResponse result) {
        Logger.log("Inside onPostExecute callback : " + callback);
        Logger.log("Inside onPostExecute response " + result);
        if (callback == null) {
            return;
        } else if (result != null) {
            if (result.getResponse() != null) {
                callback.onSuccess(result.getResponse());
            } else {
                int code = result.getErrorCode();
                String message = ZErrorMessages.getByCode(code);
                callback.onError(code, message);
            }
        } else {
            Logger.log("Error need to be covered");
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "http Error");
        }
    }
}

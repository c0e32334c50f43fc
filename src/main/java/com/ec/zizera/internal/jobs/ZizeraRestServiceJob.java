package com.ec.zizera.internal.jobs;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;

import java.util.HashMap;

/**
 * Runs one REST call on the REST job manager and hands the outcome to the callback, on the main
 * thread unless the callback asks for the job's own thread. Not persisted, and it does not
 * require network: ZizeraRestManager checks the network before queueing.
 */
public class ZizeraRestServiceJob extends Job {

    public enum HTTP_METHOD {
        GET, POST, DELETE
    }

    private String url;
    private HTTP_METHOD method = HTTP_METHOD.GET;
    /**
     * For GET, an absolute file path to download the response into. Null returns the body.
     */
    private String tag;
    private HashMap<String, String> headers;
    /**
     * JSON body fields for POST and DELETE.
     */
    private HashMap<String, String> fields;
    private ZRestCallback callback;

    public ZizeraRestServiceJob(String url, ZRestCallback callback) {
        this(url, (String) null, null, callback);
    }

    public ZizeraRestServiceJob(String url, HashMap<String, String> headers, ZRestCallback callback) {
        this(url, (String) null, headers, callback);
    }

    public ZizeraRestServiceJob(String url, String tag, HashMap<String, String> headers, ZRestCallback callback) {
        super(new Params(1));
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * baseUrl and isLogin are accepted for the caller's convenience; the request goes to url.
     */
    public ZizeraRestServiceJob(String baseUrl, String url, String tag, HashMap<String, String> headers,
            boolean isLogin, ZRestCallback callback) {
        this(url, tag, headers, callback);
    }

    public ZizeraRestServiceJob(String url, HTTP_METHOD method, HashMap<String, String> fields, ZRestCallback callback) {
        super(new Params(1));
        this.url = url;
        this.method = method;
        this.fields = fields;
        this.callback = callback;
    }

    /**
     * isLogin is accepted for the caller's convenience and does not change the request.
     */
    public ZizeraRestServiceJob(String url, HTTP_METHOD method, HashMap<String, String> fields, boolean isLogin,
            ZRestCallback callback) {
        this(url, method, fields, callback);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final Network.HttpResponse result = execute();
        if (callback == null) {
            return;
        }
        if (callback.onCallerThread()) {
            dispatch(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(result);
                }
            });
        }
    }

    /**
     * Every failure is turned into an error response, so only a throwing callback lands here.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if (throwable != null) {
            Logger.error("ZizeraRest_ job cancelled for " + url, throwable);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    private Network.HttpResponse execute() {
        Logger.log("ZizeraRest_ " + method + " " + url);
        try {
            Network connection = NetworkFactory.getNetwork();
            if (method == HTTP_METHOD.GET) {
                if (tag == null) {
                    return connection.getResponseFromUrl(url, headers, null);
                } else if (tag.startsWith("/")) {
                    Logger.log("ZizeraRest_ download to location::" + tag);
                    Network.HttpResponse response = connection.downloadFileToDestination(url, tag, headers, null);
                    // A callback typed for String gets the downloaded file read back as content;
                    // any other callback gets the download's own result.
                    if (response.getResponse() != null && callback != null && callback.getReturnType() == String.class) {
                        return new Network.HttpResponse(FileUtils.readFile(tag));
                    }
                    return response;
                }
            } else if (method == HTTP_METHOD.POST) {
                return connection.postToUrl(url, null, fields);
            } else if (method == HTTP_METHOD.DELETE) {
                return connection.deleteToUrl(url, null, fields);
            }
        } catch (Exception e) {
            return ZError.getHttpResponseByException(e);
        }
        // Reached only when no branch returned, such as a relative tag.
        return ZError.getHttpResponseByException(null);
    }

    /**
     * A non-null payload means success. Otherwise the error code is reported with its message.
     */
    @SuppressWarnings("unchecked")
    private void dispatch(Network.HttpResponse result) {
        Logger.log("ZizeraRest_ response for " + url + " : " + result);
        if (result == null) {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "http Error");
        } else if (result.getResponse() != null) {
            callback.onSuccess(result.getResponse());
        } else {
            int code = result.getErrorCode();
            callback.onError(code, ZErrorMessages.getByCode(code));
        }
    }

}

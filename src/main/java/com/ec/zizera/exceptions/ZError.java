package com.ec.zizera.exceptions;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.publications.ResourcesItemsDownloaderJob;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Maps failures to error codes.
 */
public class ZError {

    /**
     * Turns a throwable into an error response whose code says what went wrong. A ZException
     * keeps its own code. Host, connect and timeout failures give NO_NETWORK, a missing file or
     * resource NO_RESPONSE, a bad URL DEFAULT_ERROR and any other I/O failure UNKNOWN_ERROR.
     * Everything else, including null, gives DEFAULT_ERROR.
     */
    public static Network.HttpResponse getHttpResponseByException(Throwable throwable) {
        int code;
        if (throwable instanceof ZException) {
            code = ((ZException) throwable).getCode();
        } else if (throwable instanceof UnknownHostException
                || throwable instanceof ConnectException
                || throwable instanceof NoRouteToHostException
                || throwable instanceof ConnectTimeoutException
                || throwable instanceof SocketTimeoutException) {
            code = ERRORCODE.NO_NETWORK.getCode();
        } else if (throwable instanceof FileNotFoundException) {
            code = ERRORCODE.NO_RESPONSE.getCode();
        } else if (throwable instanceof MalformedURLException) {
            code = ERRORCODE.DEFAULT_ERROR.getCode();
        } else if (throwable instanceof IOException) {
            code = ERRORCODE.UNKNOWN_ERROR.getCode();
        } else {
            code = ERRORCODE.DEFAULT_ERROR.getCode();
        }
        Logger.log("ZError " + throwable + " mapped to code " + code);
        return new Network.HttpResponse(code);
    }

    /**
     * The download jobs' retry rule: device-side failures (negative codes) and the two server
     * errors are retried, NO_RESPONSE is not.
     */
    public static boolean canRetry(int errorCode) {
        return ResourcesItemsDownloaderJob.canRetry(errorCode);
    }
}

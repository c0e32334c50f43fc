/*
 * Carries out the download of one ZizeraDownloadManager.Request through methods that mirror the
 * job callbacks. It moves the request's AssetDownloadEvent through QUEUED, COMPLETED or FAILED and
 * sends it through AppEventDispatcher at each stage. onRun downloads the source to the destination
 * unless the file already exists and the request is not forced; a null response body becomes a
 * ZException carrying the error code. shouldReRunOnThrowable stores the response derived from the
 * throwable and onCancel reads its error code, so a failure must be recorded before a cancel.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;

final class BaseDownloadResourceAdapter {

    final String TAG = "BaseDownloadResourceJob :";
    final int MAX_RETRY_LIMIT = 5;
    /**
     * Holds the latest download response, or the one derived from a failure, whose error code
     * onCancel reports.
     */
    private Network.HttpResponse httpResponse = null;
    private ZizeraDownloadManager.Request mRequest;

    public BaseDownloadResourceAdapter(ZizeraDownloadManager.Request request){
        Logger.log(TAG+"initialising resource adapter for request "+request);
        this.mRequest = request;
    }

    public void onAdded() {
        Logger.log(TAG + " Added to queue :" + mRequest.getSource());
        AssetDownloadEvent event = mRequest.getEventToDispatch();
        // A request without an event gets a new one keyed by its source URL, so the later steps
        // have an event to update.
        if (event == null) {
            event = new AssetDownloadEvent(mRequest.getSource(),
                    DownloadState.QUEUED);
            mRequest.setEventToDispatch(event);
        } else {
            event.setStatus(DownloadState.QUEUED);
        }
        AppEventDispatcher.notify(event);
    }


    public void onRun() throws Throwable {
        Logger.log(TAG + "Inside onRun for url " + mRequest.getSource());
        // Reads the event without a null check, so it relies on onAdded having run first.
        mRequest.getEventToDispatch().setDestination(mRequest.getDestination());
        Logger.log(TAG+"Inside onRun for url "+mRequest.getSource());
        // Downloads when the destination is missing or the request is forced. An existing file
        // without force is reported COMPLETED without any network access.
        if (!FileUtils.isExits(mRequest.getDestination()) || mRequest.isForce()) {
            Logger.log(TAG+"Inside onRun for url "+mRequest.getSource());
            /**
             * Start downloading file
             */
            httpResponse = NetworkFactory.getNetwork().downloadFileToDestination(
                    mRequest.getSource(),
                    mRequest.getDestination(),
                    null, mRequest.getQueryParams());
            /**
             * Response should not be null, other wise throws exception for retry.
             */
            if (httpResponse.getResponse() == null) {
                Logger.log("Exception : coming here for exception " + httpResponse.getErrorCode());
                // Turning a null body into a ZException with the response's error code routes the
                // failure to shouldReRunOnThrowable.
                throw new ZException(httpResponse.getErrorCode());
            }
            if(mRequest.getEventToDispatch() != null){
                mRequest.getEventToDispatch().setStatus(DownloadState.COMPLETED);
            }
        } else {
            Logger.log(TAG+"Inside onRun for url "+mRequest.getSource());
            /**
             * File exist with destination.
             * So no need to download file.
             * But if force download is true we are swicthing to download again.
             */

            if(mRequest.getEventToDispatch() != null){
                mRequest.getEventToDispatch().setStatus(DownloadState.COMPLETED);
            }
        }

        if (mRequest.getEventToDispatch() != null) {
            Logger.log(TAG + "Notify downloaded url " + mRequest.getSource());
            AppEventDispatcher.notify(mRequest.getEventToDispatch());
        }
    }

    protected void onCancel() {
        Logger.log(TAG + "Inside onCancel..");
        Logger.error("Failed to load url " + mRequest.getSource() + " , reason:(" + httpResponse.getErrorCode() +" )");
        mRequest.getEventToDispatch().setStatus(DownloadState.FAILED);
        // The FAILED event carries the error code saved by shouldReRunOnThrowable.
        mRequest.getEventToDispatch().setErrorCode(httpResponse.getErrorCode());
        AppEventDispatcher.notify(mRequest.getEventToDispatch());
    }


    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Logger.error("Failed to load url " + mRequest.getSource(), throwable);
        httpResponse = ZError.getHttpResponseByException(throwable);
        Logger.log("Can retry: " + ZError.canRetry(httpResponse.getErrorCode()) + " for url " + mRequest.getSource() + ", " + httpResponse.getErrorCode());
        // Returns whether ZError allows a retry for the code derived from the throwable; that
        // response is kept for onCancel.
        return ZError.canRetry(httpResponse.getErrorCode());
    }

    public ZizeraDownloadManager.Request getRequest(){
        return this.mRequest;
    }

    protected int getRetryLimit() {
        // Fixed cap taken from MAX_RETRY_LIMIT, which is 5.
        return MAX_RETRY_LIMIT;
    }
}

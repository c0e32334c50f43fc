/*
 * Runs as a persistent, network-requiring background job that downloads every item listed in one
 * resource page of a publication into local asset paths. It first retries the URLs recorded as
 * failed, then walks the page items through downloadItem, which checks the cache and the shared
 * per-publication UrlQueue, downloads the file, indexes content.json files for search and reports
 * completion or failure through DownloadStatusHelper. Two named PublicationResourceList maps,
 * keyed by the publication id, carry state between runs: one for queued items and one for
 * retryable failures. When failures remain, onRun throws, and shouldReRunOnThrowable decides
 * between exponential backoff and cancellation. onCancel then reports the leftover failures.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.DownloadStatusHelper;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.internal.search.ZizeraSearchManager;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesItemsDownloaderJob extends Job implements Parcelable, ResourcesDownloader {

    /**
     * Used as the job priority in both constructors and written first into the parcel, so a
     * restored job keeps the same value.
     */
    private static final int AUTO_INCREMENT = 1;
    String pubId = null;
    ResourcePageModel pageModel;
    /**
     * Maps each failed URL to a JSONObject holding dest_path and error_code; only retryable errors
     * are stored here.
     */
    private PublicationResourceList failedResources = null;
    /**
     * Maps each URL whose download has started to a JSONObject holding dest_path and status false;
     * the entry is removed once the download succeeds.
     */
    private PublicationResourceList queuedResources = null;
    private Network.HttpResponse httpResponse = null;

    /**
     * Reads the fields in the order writeToParcel writes them (int priority, pubId, pageModel);
     * the two resource lists are rebuilt from pubId rather than from the parcel.
     */
    ResourcesItemsDownloaderJob(Parcel in) {
        super(new Params(in.readInt())
                .requireNetwork()
                .persist());
        pubId = in.readString();

        pageModel = in.readParcelable(getClass().getClassLoader());

        this.failedResources = new PublicationResourceList("download_failed_items_".concat(pubId));
        this.queuedResources = new PublicationResourceList("download_queued_items_".concat(pubId));

    }

    public ResourcesItemsDownloaderJob(String pubId, ResourcePageModel pageModel) {
        super(new Params(AUTO_INCREMENT)
                .requireNetwork()
                .persist());
        this.pubId = pubId;
        this.pageModel = pageModel;

        this.failedResources = new PublicationResourceList("download_failed_items_".concat(this.pubId));
        this.queuedResources = new PublicationResourceList("download_queued_items_".concat(this.pubId));

    }

    /**
     * A code is retryable when it differs from NO_RESPONSE and is either negative or one of the
     * two server error codes; for example, a negative code such as -1 is retryable unless
     * NO_RESPONSE carries that same code.
     */
    public static boolean canRetry(int responsecode) {
        return responsecode != ERRORCODE.NO_RESPONSE.getCode() &&
                (responsecode < 0 || responsecode == ERRORCODE.INTERNAL_SERVER_ERROR.getCode()
                        || responsecode == ERRORCODE.SERVICE_UNAVAILABLE.getCode());
    }

    @Override
    public void onAdded() {
        Logger.log("DOWN:::onAdded : pageModel:" + pageModel + ";pubId:" + pubId);
    }

    @Override
    public void onRun() throws Throwable {

        Logger.log("DOWN:::onRun : pageModel:" + pageModel + ";pubId:" + pubId);

        JSONArray items = pageModel.getItems();

        if (pubId != null) {

            Logger.log("DOWN:: raiseEvent pubId:" + pubId + ";items::" + items.length() + "::failedResources:" + failedResources.size());

            // Retries the failures kept from earlier runs before the page items, using each
            // entry's stored dest_path as the destination.
            if (failedResources.size() > 0) {
                for (Map.Entry<Object, Object> entry : failedResources.entrySet()) {
                    Logger.log("DOWN:: Removing failed URL from queue:" + entry.getKey() + " " + entry.getValue());
                    String destPath = ((JSONObject) entry.getValue()).getString("dest_path");
                    downloadItem((String) entry.getKey(), destPath);
                }
            }
            Logger.log("DOWN:: raiseEvent items.length() 2 " + items.length());

            for (int i = 0; i < items.length(); i++) {
                String path = items.getString(i);
                // The download URL is the page base URL joined directly to the item path, with no
                // separator added here.
                String webPath = pageModel.getBaseUrl() + path;

                Logger.log("DOWN:: Enqueuing path is " + pageModel.getRelativePath());

                String assetPath = Settings.getAssetPath(pageModel.getRelativePath(), path);

                downloadItem(webPath, assetPath);
            }
            // Any failure still recorded after all items were tried is taken off the URL queue,
            // and the thrown ZException sends the job to shouldReRunOnThrowable.
            if (failedResources.size() > 0) {
                for (Map.Entry<Object, Object> entry : failedResources.entrySet()) {
                    Logger.log("urlsFailed :" + entry.getKey() + " " + entry.getValue());
                    UrlQueue.getInstance(pubId).removeFromQueue((String) entry.getKey());
                }
                throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
            }
        }
    }

    private void downloadItem(String url, String assetPath) {
        try {
            Logger.log("DOWN::ECS downloadItem url Adding url to queue::" + url);
            // Skips the download when the file already exists and was not left half-done, or when
            // another job has already queued the URL; the URL is dequeued in both cases.
            if ((FileUtils.isExits(assetPath) && !checkForceDownload(url))
                    || UrlQueue.getInstance(pubId).isInQueue(url)) {
                Logger.log("DOWN::ECS downloadItem url cache::" + url);
                UrlQueue.getInstance(pubId).removeFromQueue(url);
                return;
            }
            try {
                // Marks the URL as queued with status false before the request starts, so an
                // interrupted download is forced to download again on the next attempt.
                addItemToQueue(url, assetPath);
                httpResponse =
                        NetworkFactory.getNetwork().downloadFileToDestination(url, assetPath, null, null);

                if (httpResponse.getResponse() != null) {

                    Logger.log("DOWN:: Publication page link " + pageModel.getParentID() + " , " + pubId);

                    // Only files named content.json are added to the search index, and only while
                    // the publication has not been removed.
                    if(URLUtils.getFileNameFromUrl(url).equals("content.json") && pubId != null &&
                            !PublicationMap.isPublicationRemoved(pubId)) {
                        Logger.log("Search: file:"+assetPath+" parentid = "+pageModel.getParentID() + " PublicationMap "
                                + PublicationMap.getPublication(pageModel.getParentID()));
                        ZizeraSearchManager.addToIndexDb("publications", pubId, assetPath);
                    }
                    Logger.log("DOWN::ECS downloadItem url downloaded::" + url);
                } else {
                    int errorCode = httpResponse.getErrorCode();
                    Logger.log("DOWN::ECS downloadItem url errorCode download failed::" + url + ";errorCode:" + errorCode);
                    // A null response counts as a failure and goes to the same error path as a
                    // thrown exception.
                    checkAndRaiseErrorEvent(url, assetPath, errorCode);
                    return;
                }
            } catch (Exception e) {
                Logger.log("DOWN::ECS downloadItem url failed::" + url);
                int messageid = ZError.getHttpResponseByException(e).getErrorCode();
                checkAndRaiseErrorEvent(url, assetPath, messageid);
                return;
            }
            Logger.log("DOWN::ECS downloadItem url downloaded:: to update::" + url);
            // The success path clears the URL from the queue and from both failure and queued
            // records, then reports the parent as COMPLETED with status 100.
            UrlQueue.getInstance(pubId).removeFromQueue(url);
            failedResources.remove(url);
            DownloadStatusHelper.updateCompletedStatus(pageModel.getParentID());
            ResoursesDownloadEvent resoursesDownloadEvent =
                    new ResoursesDownloadEvent(pageModel.getParentID(), pageModel.getId(),
                            DownloadState.COMPLETED, 100, 0);
            DownloadStatusHelper.notifyDownloadStatus(resoursesDownloadEvent);

            queuedResources.remove(url);

        } catch (Exception e) {
            Logger.error(e);
            Logger.log("DOWN::ECS downloadItem Exception e::" + url + ";" + e);
        }
    }

    /**
     * Returns true only when queuedResources still holds a JSONObject for the URL with status
     * false, meaning an earlier attempt started but did not finish; any lookup error yields false.
     */
    private boolean checkForceDownload(String url) {

        try {
            Object value = queuedResources.get(url);
            return (value != null && value instanceof JSONObject
                    && ((JSONObject) value).has("status")
                    && ((JSONObject) value).getBoolean("status") == false);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Errors while recording the queued entry are swallowed, so the download still goes ahead.
     */
    private void addItemToQueue(String url, String assetPath) {
        try {
            UrlQueue.getInstance(pubId).addToQueue(url);
            JSONObject object = new JSONObject();
            object.put("dest_path", assetPath);
            object.put("status", false);
            queuedResources.put(url, object);
        } catch (Exception e) {
        }

    }

    /**
     * Called when the job stops for good. Remaining failures are dequeued and reported as one
     * error event carrying their count, with DEFAULT_ERROR when throwable is not a ZException.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        Logger.log("DOWN::ECS downloadItem url cancelReason::" + cancelReason + ";failedResources.size()" + failedResources.size());
        Logger.log("DOWN:::onCancel:pubId:" + pubId + ";cancelReason:" + cancelReason + ";throwable:" + throwable);
        if (failedResources.size() > 0) {
            // When the publication has been removed, the failures are neither dequeued nor
            // reported.
            if (!PublicationMap.isPublicationRemoved(pubId)) {
                Logger.log("Removing failed urls from queue:" + failedResources);
                for (Map.Entry<Object, Object> entry : failedResources.entrySet()) {
                    Logger.log("DOWN:: Removing failed URL from queue:" + entry.getKey() + " " + entry.getValue());

                    UrlQueue.getInstance(pubId).removeFromQueue((String) entry.getKey());
                }
                try {
                    raiseErrorEvent(throwable instanceof ZException ? ((ZException) throwable).getCode()
                            : ERRORCODE.DEFAULT_ERROR.getCode(), failedResources.size());
                    // Clearing after the event is raised keeps the same failures from being
                    // reported again.
                    failedResources.clear();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A non-retryable code is reported at once with a failed count of 1. A retryable code is
     * stored once per URL, so the first error code recorded for that URL is the one kept.
     */
    private void checkAndRaiseErrorEvent(String url, String assetPath, int errorCode) {
        try {
            UrlQueue.getInstance(pubId).removeFromQueue(url);
            if (!canRetry(errorCode)) {
                raiseErrorEvent(errorCode, 1);


            } else if (!failedResources.containsKey(url) && canRetry(errorCode)) {
                JSONObject obj = new JSONObject();
                obj.put("dest_path", assetPath);
                obj.put("error_code", errorCode);
                failedResources.put(url, obj);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds failedCount to the parent's failed-item status and sends a FAILED event with status -1
     * that carries the given error code.
     */
    private void raiseErrorEvent(int errorCode, int failedCount) {

        DownloadStatusHelper.updateFailedItemStatus(pageModel.getParentID(),
                failedCount);

        ResoursesDownloadEvent resoursesDownloadEvent =
                new ResoursesDownloadEvent(pageModel.getParentID(), pageModel.getId(),
                        DownloadState.FAILED, -1, 0);
        resoursesDownloadEvent.setErrorCode(errorCode);
        DownloadStatusHelper.notifyDownloadError(resoursesDownloadEvent);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.log("DOWN:::shouldReRunOnThrowable:pubId:" + pubId + ";throwable:" + throwable + ";runCount:" + runCount + ";maxRunCount:" + maxRunCount);
        // Maps the throwable to an HTTP response so the same canRetry rule used for single
        // downloads decides whether the whole job runs again.
        httpResponse = ZError.getHttpResponseByException(throwable);
        boolean shouldRetry = !PublicationMap.isPublicationRemoved(pubId) &&
                canRetry(httpResponse.getErrorCode());
        Logger.log("shouldReRunOnThrowable getDelayInMs 1:" + getDelayInMs());
        if (shouldRetry) {
            // The backoff starts at a 3000 ms base and grows with runCount; getRetryLimit caps the
            // job at 3 runs.
            return RetryConstraint.createExponentialBackoff(runCount, 3000);
        }
        return RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        Logger.log("DOWN:::getRetryLimit");
        return 3;
    }

    public static final Parcelable.Creator<ResourcesItemsDownloaderJob> CREATOR = new Parcelable.Creator<ResourcesItemsDownloaderJob>() {
        @Override
        public ResourcesItemsDownloaderJob createFromParcel(Parcel in) {
            return new ResourcesItemsDownloaderJob(in);
        }

        @Override
        public ResourcesItemsDownloaderJob[] newArray(int size) {
            return new ResourcesItemsDownloaderJob[size];
        }

    };

    @Override
    public int describeContents() {
        Logger.log("DOWN:::describeContents");
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Logger.log("DOWN:::writeToParcel:pubId:" + pubId);
        out.writeInt(AUTO_INCREMENT);
        out.writeString(pubId);
        out.writeParcelable(pageModel, 0);
    }

    @Override
    public ResourceBaseModel getPublicationModel() {
        return pageModel;
    }

    /**
     * Returns DOWNLOADED only if every item file exists. A missing file that is queued gives
     * IS_IN_QUEUE, but a missing file that is not queued returns NOT_STARTED at once; for example,
     * items present, missing-queued and missing-unqueued in that order give NOT_STARTED.
     */
    @Override
    public STATUS getStatus() {
        STATUS status = STATUS.DOWNLOADED;
        JSONArray items = pageModel.getItems();
        for (int i = 0; i < items.length(); i++) {
            try {
                String path = items.getString(i);
                String assetPath = Settings.getAssetPath(pageModel.getRelativePath(), path);
                String webPath = pageModel.getBaseUrl() + path;
                if (!FileUtils.isExits(assetPath)) {
                    if (UrlQueue.getInstance(pubId).isInQueue(webPath)) {
                        status = STATUS.IS_IN_QUEUE;
                    } else {
                        return STATUS.NOT_STARTED;
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
            Logger.log("DOWN:: status : " + pageModel.getRelativePath() + " - " + status);
        }
        return status;
    }
}

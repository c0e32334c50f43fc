/*
 * Downloads one resource bundle zip for a publication and extracts it into the bundle's asset
 * directory, running as a persistent job that needs the network. onRun skips the work when the URL
 * is already in the publication's UrlQueue, or when the destination exists and no force applies.
 * Otherwise it records the URL in the UrlQueue and in a per-publication list of queued items,
 * downloads, unzips, clears both records, reports completion through DownloadStatusHelper and may
 * add a file association. Every failure is rethrown as a ZException, and shouldReRunOnThrowable
 * chooses between exponential backoff and cancellation. onCancel reports the failure.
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
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.DownloadStatusHelper;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.io.ZipManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import org.json.JSONObject;

public class ResourcesBundleDownloaderJob extends Job implements Parcelable,
        ResourcesDownloader {
    private final int PRIORITY = 5;
    /**
     * Written both by the download in onRun and by the error mapping in shouldReRunOnThrowable, so
     * it holds whichever ran last.
     */
    Network.HttpResponse httpResponse = null;
    private String pubId = null;
    private String bundleUrl = null;
    /**
     * Supplies the parent id, resource id, relative path, force flag and association used when
     * running and reporting.
     */
    private ResourceBundleModel publicationBundleModel;
    /**
     * Maps a bundle URL to a JSON entry with dest_path and a boolean status; the list name
     * includes pubId, so each publication has its own list.
     */
    private PublicationResourceList queuedResources = null;


    /**
     * Reads a priority int, then pubId, bundleUrl and the model, in the order writeToParcel writes
     * them. A null pubId makes concat throw a NullPointerException while the queued list is built.
     */
    ResourcesBundleDownloaderJob(Parcel d) {
        super(new Params(d.readInt()).requireNetwork().persist());
        Logger.log("DOWN:: ResourcesBundleDownloaderJob() :in: " + d);
        pubId = d.readString();
        bundleUrl = d.readString();
        publicationBundleModel = d.readParcelable(getClass().getClassLoader());
        queuedResources = new PublicationResourceList("download_queued_items_".concat(pubId));
        Logger.log("ResourcesBundleDownloaderJob() :in: " + d + ";publicationBundleModel:" + publicationBundleModel);
    }

    public static final Creator<ResourcesBundleDownloaderJob> CREATOR = new Creator<ResourcesBundleDownloaderJob>() {
        @Override
        public ResourcesBundleDownloaderJob createFromParcel(Parcel parcel) {
            Logger.log("DOWN:: createFromParcel :in: " + parcel);
            return new ResourcesBundleDownloaderJob(parcel);
        }

        @Override
        public ResourcesBundleDownloaderJob[] newArray(int i) {
            Logger.log("DOWN:: newArray :size: " + i);
            return new ResourcesBundleDownloaderJob[i];
        }
    };

    /**
     * New jobs get DEFAULT_PRIORITY (1); as in the Parcel constructor, pubId must not be null
     * because it is concatenated into the queued-list name.
     */
    public ResourcesBundleDownloaderJob(String pubId, String bundleUrl, ResourceBundleModel
            publicationBundleModel) {
        super(new Params(DEFAULT_PRIORITY).requireNetwork().persist());
        this.pubId = pubId;
        this.bundleUrl = bundleUrl;
        this.publicationBundleModel = publicationBundleModel;
        queuedResources = new PublicationResourceList("download_queued_items_".concat(pubId));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Logger.log("DOWN:: writeToParcel : publicationBundleModel:" + publicationBundleModel +
                ";pubId:" + pubId);
        // The priority slot is always DEFAULT_PRIORITY, so a job read back from a Parcel gets
        // priority 1, the same as a newly built job.
        dest.writeInt(DEFAULT_PRIORITY);
        dest.writeString(pubId);
        dest.writeString(bundleUrl);
        dest.writeParcelable(publicationBundleModel, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected int getRetryLimit() {
        // MAX_RETRY_LIMIT is 3 runs in total before the queue gives up.
        return MAX_RETRY_LIMIT;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        Logger.log("DOWN:: onCancel : publicationBundleModel:" + publicationBundleModel + ";pubId:"
                + pubId);
        UrlQueue.getInstance(pubId).removeFromQueue(bundleUrl);
        try {
            UrlQueue.getInstance(pubId).removeFromQueue(bundleUrl);
            // The error code is only set when throwable is a ZException; the notification is sent
            // either way.
            DownloadStatusHelper.updateFailedItemStatus(publicationBundleModel.getParentID());
            ResoursesDownloadEvent event = new ResoursesDownloadEvent(
                    publicationBundleModel.getParentID(),
                    publicationBundleModel.getId(),
                    DownloadState.FAILED, -1, 0);
            if (throwable instanceof ZException) {
                event.setErrorCode(((ZException) throwable).getCode());
            }
            DownloadStatusHelper.notifyDownloadError(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the URL from the UrlQueue matters, because a rerun's onRun does nothing while the
     * URL is still queued. It retries only when the publication has not been removed and canRetry
     * accepts the mapped error code, with backoff from a 3000 ms base. Otherwise it cancels, which
     * leads to onCancel.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable cause, int runCount, int maxRunCount) {
        Logger.log("DOWN:::shouldReRunOnThrowable:pubId:" + pubId + ";throwable:" + cause +
                ";runCount:" + runCount + ";maxRunCount:" + maxRunCount);
        httpResponse = ZError.getHttpResponseByException(cause);
        UrlQueue.getInstance(pubId).removeFromQueue(bundleUrl);
        boolean retry = false;
        if (!PublicationMap.isPublicationRemoved(pubId) &&
                canRetry(httpResponse.getErrorCode())) {
            //retry the job from beginning if job not succesfully returned.
            retry = true;
        }
        Logger.log("shouldReRunOnThrowable getDelayInMs 1:" + getDelayInMs());
        if (retry) {
            return RetryConstraint.createExponentialBackoff(runCount, EXPONENTIAL_TIME_DELAY);
        } else {
            return RetryConstraint.CANCEL;
        }
    }

    /**
     * Any negative code retries unless it equals the NO_RESPONSE code. The INTERNAL_SERVER_ERROR
     * and SERVICE_UNAVAILABLE codes also retry. A positive code matching neither of those two
     * gives false, and a code equal to NO_RESPONSE gives false even if it also matches one of
     * them.
     */
    public static boolean canRetry(int errorCode) {
        boolean retry = false;
        if (errorCode != ERRORCODE.NO_RESPONSE.getCode()) {
            if (errorCode < 0) {
                retry = true;
            }
            if (errorCode == ERRORCODE.INTERNAL_SERVER_ERROR.getCode()) {
                retry = true;
            }
            if (errorCode == ERRORCODE.SERVICE_UNAVAILABLE.getCode()) {
                retry = true;
            }
        }
        return retry;
    }

    @Override
    public void onAdded() {
        Logger.log("DOWN:: onAdded : publicationBundleModel:" + publicationBundleModel + ";pubId:"
                + pubId);
    }

    @Override
    public void onRun() throws Throwable {
        Logger.log("DOWN:: onRun : publicationBundleModel:" + publicationBundleModel + ";pubId:"
                + pubId);
        Logger.log("DOWN::Publication bundle downloade : " + bundleUrl + " , " +
                UrlQueue.getInstance(pubId).isInQueue(bundleUrl));
        Logger.log("DOWN:: raiseEvent 1 pubId " + pubId + "bundleUrl:" + bundleUrl);
        Object collection = queuedResources.get(bundleUrl);
        if (collection != null && collection instanceof JSONObject) {
            JSONObject itemDetails = (JSONObject) collection;
            if (itemDetails.has("status")) {
                itemDetails.getBoolean("status");
            }
        }
        // When the URL is already queued, another run is handling it, so this run ends without an
        // event; a null pubId also ends the run.
        if (pubId != null && !UrlQueue.getInstance(pubId).isInQueue(bundleUrl)) {
            Logger.log("DOWN:: raiseEvent 2 pubId " + pubId + "bundleUrl:" + bundleUrl);
            String relativePath = publicationBundleModel.getRelativePath();
            String destinationPath = Settings.getAssetPath(relativePath);
            Logger.log("DOWN:: Publication bundle downloade : " + relativePath + " to " + destinationPath);
            // The zip is saved inside the destination directory under the URL's encoded file name,
            // so a stray zip there shows up in the .zip listing on the next run.
            String downloadPath = destinationPath.concat(URLUtils.getEncodedFileNameFromUrl(bundleUrl));
            String[] downloadFilesArray = FileUtils.getFileListByExt(destinationPath, ".zip");
            // Deleting the directory when any .zip remains in it makes the existence check below
            // false, so the bundle is fetched and extracted again instead of being kept.
            if (downloadFilesArray.length > 0) {
                FileUtils.deleteFile(destinationPath);
            }
            // Existing files are kept only when neither the model's force flag nor a queued entry
            // whose status is still false calls for a fresh download.
            if (FileUtils.isExits(destinationPath) && !publicationBundleModel.isForce()
                    && !checkForceDownload(bundleUrl)) {
                Logger.log("DOWN:: Already downloaded " + destinationPath);
                UrlQueue.getInstance(pubId).removeFromQueue(bundleUrl);
            } else {
                try {
                    // Registering first makes getStatus report IS_IN_QUEUE and makes another job
                    // for the same URL skip while this download runs.
                    addItemToQueue(bundleUrl, downloadPath);
                    httpResponse = NetworkFactory.getNetwork().downloadFileToDestination(bundleUrl, downloadPath, null, null);
                    // A null response counts as a failure and carries the network layer's error
                    // code.
                    if (httpResponse.getResponse() != null) {
                        Logger.log("DOWN:: Downloaded " + bundleUrl + " sucessfully to location " + downloadPath);
                        new ZipManager().unZipNDelete(downloadPath, destinationPath);
                        Logger.log("DOWN:: Bundle extract : " + downloadPath + " to " + destinationPath);
                    } else {
                        Logger.log("DOWN:: Error in Downloading " + bundleUrl + " " + httpResponse.getErrorCode());
                        throw new ZException(httpResponse.getErrorCode());
                    }
                } catch (Exception e) {
                    // Every failure, including the ZException just thrown, is rewrapped with the
                    // code that ZError maps from it, so shouldReRunOnThrowable always receives a
                    // ZException.
                    Logger.error("DOWN:: Failed to load url " + bundleUrl, e);
                    int errorCode = ZError.getHttpResponseByException(e).getErrorCode();
                    throw new ZException(errorCode);
                }
                // Reached only after a successful download and unzip: the URL leaves the UrlQueue,
                // the parent is marked complete and a COMPLETED event with progress 100 is sent.
                UrlQueue.getInstance(pubId).removeFromQueue(bundleUrl);
                DownloadStatusHelper.updateCompletedStatus(publicationBundleModel.getParentID());
                DownloadStatusHelper.notifyDownloadStatus(new ResoursesDownloadEvent(
                        publicationBundleModel.getParentID(),
                        publicationBundleModel.getId(),
                        DownloadState.COMPLETED, 100, 0));
                // Dropping the queued entry stops checkForceDownload from forcing a repeat
                // download on later runs.
                queuedResources.remove(bundleUrl);
                // A file association link is stored only when the model names something it is
                // associated to.
                if (publicationBundleModel.getAssociatedTo() != null)
                    Database.getFileAssociationDbHandler().addLink(publicationBundleModel.getId(),
                            publicationBundleModel.getAssociatedTo(),
                            publicationBundleModel.getRelativePath());
            }
        }
    }

    /**
     * Checks whether the item is queued with a download that has not completed.
     *
     * @param bundleUrl url of the queued item
     * @return true if the queued item's status is false
     */
    private boolean checkForceDownload(String bundleUrl) {
        boolean forceDownload = false;
        // Any exception while reading the entry leaves the result false, so the existing files are
        // kept.
        try {
            Object collection = queuedResources.get(bundleUrl);
            if (collection != null && collection instanceof JSONObject) {
                JSONObject itemDetails = (JSONObject) collection;
                if (itemDetails.has("status") && !itemDetails.getBoolean("status")) {
                    forceDownload = true;
                }
            }
        } catch (Exception e) {
        }
        return forceDownload;
    }


    /**
     * Puts the URL in the UrlQueue and then stores {dest_path, status:false}. Exceptions are
     * swallowed, so if storing the entry fails, the URL stays queued with no entry, and
     * checkForceDownload will not force a download for it.
     */
    private void addItemToQueue(String itemUrl, String destinationPath) {
        try {
            UrlQueue.getInstance(pubId).addToQueue(itemUrl);
            JSONObject itemDetails = new JSONObject();
            itemDetails.put("dest_path", destinationPath);
            itemDetails.put("status", false);
            queuedResources.put(itemUrl, itemDetails);
        } catch (Exception ex) {
        }
    }

    @Override
    public ResourceBaseModel getPublicationModel() {
        return publicationBundleModel;
    }

    /**
     * Checks the model's own bundle URL, not the job's field. A directory that exists with force
     * off counts as DOWNLOADED before the queue is checked, and the queued-entry status is not
     * consulted here.
     */
    @Override
    public STATUS getStatus() {
        String destinationPath = publicationBundleModel.getRelativePath();
        Logger.log("DOWN:: Inside publication bundle downloader... 4=" + destinationPath);
        destinationPath = Settings.getAssetPath(destinationPath);
        String bundleUrl = publicationBundleModel.getBundleUrl();
        if (FileUtils.isExits(destinationPath) && !publicationBundleModel.isForce()) {
            return STATUS.DOWNLOADED;
        } else if (UrlQueue.getInstance(pubId).isInQueue(bundleUrl)) {
            return STATUS.IS_IN_QUEUE;
        }
        return STATUS.NOT_STARTED;
    }


}

/*
 * Expands a publication's resource set into download jobs. onRun first gives the
 * PUBLICATION_DOWNLOAD listener for the publication ID the item count of the whole set, then walks
 * the array. An entry with "items" becomes a ResourcePageModel with a ResourcesItemsDownloaderJob,
 * and an entry with "bundle" becomes a ResourceBundleModel with a ResourcesBundleDownloaderJob.
 * The job's status decides the rest: downloaded parts are counted as completed and reported at 100
 * percent, not-started parts are queued on the job manager for their type, and other statuses are
 * left as they are. The job waits for network, is persisted, is never retried, and reports an
 * error when a throwable cancels it.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.internal.db.DownloadStatusHelper;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.download.ZizeraResourceSetDownloader;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.publications.ResourceBundleModel;
import com.ec.zizera.publications.ResourcePageModel;
import com.ec.zizera.publications.ResourcesBundleDownloaderJob;
import com.ec.zizera.publications.ResourcesDownloadListener;
import com.ec.zizera.publications.ResourcesDownloader;
import com.ec.zizera.publications.ResourcesItemsDownloaderJob;
import com.ec.zizera.publications.ResoursesDownloadEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToPublicationDownloadQueue extends Job implements Parcelable {


    String ID;
    JSONArray resourceSet;
    String baseUrl;


    /**
     * Both constructors build the same Params, so a job rebuilt from a Parcel keeps the network
     * requirement and persistence.
     */
    public AddToPublicationDownloadQueue(String id, String baseUrl, JSONArray resourceSet) {
        super(new Params(1).requireNetwork().persist());
        this.resourceSet = resourceSet;
        this.ID = id;
        this.baseUrl = baseUrl;
        Logger.log("DOWN:: constructor AddToPublicationDownloadQueue");
    }


    /**
     * Reads the array text, the ID and the base URL in the order writeToParcel writes them.
     * Unparsable text leaves resourceSet null, which onRun treats as nothing to do.
     */
    AddToPublicationDownloadQueue(Parcel parcel) {
        super(new Params(1).requireNetwork().persist());
        try {
            this.resourceSet = new JSONArray(parcel.readString());
            Logger.log("DOWN::Parcel  Reading from db : " + this.resourceSet.toString());
        } catch (JSONException e) {

        }
        this.ID = parcel.readString();
        this.baseUrl = parcel.readString();

    }

    @Override
    public void onAdded() {
        try {
            Logger.log("DOWN:: onAdded into AddToPublicationDownloadQueue");
        } catch (Exception e) {

        }
    }

    @Override
    public void onRun() throws Throwable {
        Logger.log("DOWN:: onRun into AddToPublicationDownloadQueue");
        Logger.log("DOWN:: Adding Set to queue : " + resourceSet);
        // Returning normally here finishes the job without queuing anything and without any error
        // event.
        if (resourceSet == null || ID == null) {
            return;
        }

        // Any exception in this block ends the run. Remaining entries are skipped and the
        // exception is passed on to shouldReRunOnThrowable.
        try {
            Logger.log("Added into AddToPublicationDownloadQueue");


            Logger.log("Adding Set to queue : " + resourceSet);

            /**
             * Set Total number of elemnt to downlaod for status notification
             */
            ResourcesDownloadListener listener = (ResourcesDownloadListener) ZizeraJobManager
                            .getJobListener(ZizeraJobManager.getJobID(ID, ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD));
            // The listener is found by the publication job ID and cast to
            // ResourcesDownloadListener. Its total comes from
            // ZizeraResourceSetDownloader.getItemCount over the whole set and is set before any
            // part below reports completion.
            listener.setTotalDownloadCount(ZizeraResourceSetDownloader.getItemCount(resourceSet));


            for (int i = 0; i < resourceSet.length(); i++) {
                JSONObject item = resourceSet.getJSONObject(i);

                Logger.log("DOWN:: Added into AddToPublicationDownloadQueue item::" + item);
                String _ID = ID;
                // pageIndex defaults to the array position and is replaced by the entry's own
                // "pageIndex" when present. For example, the third entry with "pageIndex": 7
                // reports page 7, and without that key it reports page 2. A value that is not an
                // integer throws JSONException, which is caught and keeps the position.
                int pageIndex = i;

                try {
                    if (item.has("pageIndex")) {
                        pageIndex = item.getInt("pageIndex");
                    }
                    if (item.has("id")) {
                        item.getString("id");
                    }
                } catch (JSONException e) {
                }

                // An entry holding both "items" and "bundle" is handled only as items, and an
                // entry holding neither is skipped.
                if (item.has("items")) {
                    String jobID = ZizeraJobManager.getJobID(ID, ZizeraJobManager.JOBTYPE.RESOURCES_ITEMS_DOWNLOAD);
                    ResourcePageModel bundleModel = new ResourcePageModel(item, baseUrl, ID);
                    ResourcesItemsDownloaderJob job = new ResourcesItemsDownloaderJob(ID, bundleModel);

                    ResourcesDownloader.STATUS status = job.getStatus();

                    if (status == ResourcesDownloader.STATUS.DOWNLOADED) {
                        Logger.log("DOWN:: item already downloaded:: " + ID);

                        // A downloaded page adds its item count to the parent's completed total;
                        // for example, a page with 4 items adds 4.
                        int _itemCount = bundleModel.getItems().length();
                        DownloadStatusHelper.updateCompletedStatus(bundleModel.getParentID(), _itemCount);
                        DownloadStatusHelper.notifyDownloadStatus(
                                new ResoursesDownloadEvent(job.getPublicationModel().getParentID(),
                                        job.getPublicationModel().getId(),
                                        DownloadState.COMPLETED,
                                        100, pageIndex));
                    } else if (status == ResourcesDownloader.STATUS.NOT_STARTED) {
                        Logger.log("DOWN:: Adding to queue : " + baseUrl + " , " + ID + ":" + item + " to queue " + i);

                        // The manager is chosen by the RESOURCES_ITEMS_DOWNLOAD job ID;
                        // addJobInBackground returns without waiting for the job to be stored.
                        ZizeraJobManager.getJobManager(jobID).addJobInBackground(job);
                    }
                } else if (item.has("bundle")) {
                    String jobID = ZizeraJobManager.getJobID(ID, ZizeraJobManager.JOBTYPE.RESOURCES_BUNDLE_DOWNLOAD);
                    ResourceBundleModel bundleModel = new ResourceBundleModel(item, baseUrl, ID);
                    ResourcesBundleDownloaderJob job = new ResourcesBundleDownloaderJob(ID, bundleModel.getBundleUrl(), bundleModel);

                    ResourcesDownloader.STATUS status = job.getStatus();

                    if (status == ResourcesDownloader.STATUS.DOWNLOADED) {
                        Logger.log("DOWN:: bundle already downloaded:: " + ID);
                        // A downloaded bundle adds 1 to the completed total, however many files it
                        // holds.
                        DownloadStatusHelper.updateCompletedStatus(bundleModel.getParentID(), 1);
                        DownloadStatusHelper.notifyDownloadStatus(
                                new ResoursesDownloadEvent(job.getPublicationModel().getParentID(),
                                        job
                                                .getPublicationModel().getId(),
                                        DownloadState.COMPLETED,
                                        100, pageIndex));
                    } else if (status == ResourcesDownloader.STATUS.NOT_STARTED) {
                        Logger.log("DOWN:: Adding to queue : " + baseUrl + " , " + ID + ":" + item + " to queue " + i);

                        // Bundle jobs go to the manager found by the RESOURCES_BUNDLE_DOWNLOAD job
                        // ID, separate from the items manager.
                        ZizeraJobManager.getJobManager(jobID).addJobInBackground(job);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("DOWN:: AddToPublicationDownloadQueue failed : " + e);
            // Rethrowing passes the exception to shouldReRunOnThrowable, which cancels the job, so
            // onCancel then sends the error event.
            throw e;
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        Logger.log("DOWN::  Inside onCancel");
        // Only a cancel caused by a throwable reports an error, and the event carries just the
        // publication ID.
        if (throwable != null) {
            DownloadStatusHelper.notifyDownloadError(new ResoursesDownloadEvent(ID));
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.log("DOWN::  Inside shouldReRunOnThrowable");
        // Every failure cancels the job; there are no retries.
        return RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        Logger.log("DOWN::  Inside describeContents");
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // resourceSet must be non-null here because toString is called on it. The three strings
        // are written in the order the Parcel constructor reads them.
        Logger.log("DOWN:: WriteToParcel : " + ID + " - " + resourceSet.toString());
        parcel.writeString(resourceSet.toString());
        parcel.writeString(ID);
        parcel.writeString(baseUrl);
    }

    public static final Creator<AddToPublicationDownloadQueue> CREATOR = new Creator<AddToPublicationDownloadQueue>() {
        public AddToPublicationDownloadQueue createFromParcel(Parcel inlet) {
            return new AddToPublicationDownloadQueue(inlet);
        }

        public AddToPublicationDownloadQueue[] newArray(int size) {
            return new AddToPublicationDownloadQueue[size];
        }
    };
}

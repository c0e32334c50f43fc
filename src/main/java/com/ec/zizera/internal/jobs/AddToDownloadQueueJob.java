/*
 * Queues one file download for each entry of a JSON array of folder paths belonging to a resource.
 * Each entry is appended to the base URL to form the source and mapped through
 * Settings.getAssetPath to a local destination. The resulting request carries an
 * AssetDownloadEvent for the resource ID, is marked persistent and is handed to
 * ZizeraDownloadManager under that resource's RESOURCE_DOWNLOAD job ID. The job is persistent, so
 * it is written to and rebuilt from a Parcel holding the array text, the ID and the base URL, in
 * that order.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AddToDownloadQueueJob extends Job implements Parcelable {

    static final String TAG = "AddToDownloadQueueJob : ";
    String ID;
    JSONArray resourceSet;
    String baseUrl;
    /**
     * Collects each URL built during a run; its only use is the duplicate flag written to the log.
     */
    Set<String> urls = new HashSet<>();
    /**
     * First array index onRun processes; it is not parcelled, so a rebuilt job starts from index
     * 0.
     */
    int startIndex = 0;

    /**
     * Reads the strings in the order writeToParcel writes them: array as JSON text, then ID, then
     * base URL. If the text fails to parse, resourceSet stays null.
     */
    AddToDownloadQueueJob(Parcel parcel) {
        super(new Params(1).persist());
        Logger.log(TAG + "Reading from sql db");
        try {
            resourceSet = new JSONArray(parcel.readString());
        } catch (JSONException e) {

        }
        ID = parcel.readString();
        baseUrl = parcel.readString();
    }

    public AddToDownloadQueueJob(String id, String baseUrl, JSONArray resourceSet) {
        super(new Params(1).persist());
        this.resourceSet = resourceSet;
        this.ID = id;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onAdded() {
        Logger.log(TAG + " Inside onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Logger.log(TAG + " Inside onRun");
        for (int i = startIndex; i < resourceSet.length(); i++) {
            String folderPath = resourceSet.getString(i);
            String destination = Settings.getAssetPath(ID, folderPath);
            // Plain concatenation with no separator added: base "B/" and entry "img/x.png" give
            // "B/img/x.png", while base "B" would give "Bimg/x.png".
            String _url = baseUrl + folderPath;

            Logger.log(TAG + i + " :: duplicate:: " + urls.contains(_url));
            urls.add(_url);

            ZizeraDownloadManager.Request request = new ZizeraDownloadManager.Request(_url, destination);
            AssetDownloadEvent event = new AssetDownloadEvent(ID);
            Logger.log(TAG + i + _url);

            request.setEventToDispatch(event);
            request.setPersist(true);

            Logger.log(TAG + "adding object to download queue for resource " + ID);

            // Every request of one resource shares this job ID, which is derived from ID and
            // RESOURCE_DOWNLOAD.
            String jobID = ZizeraJobManager.getJobID(ID, ZizeraJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
            ZizeraDownloadManager.getDownloadManager().addToQueue(request, jobID);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        Logger.log(TAG + " Inside onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels at once, so entries after the failing one are never
        // queued.
        return RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Logger.log(TAG + " Inside writeToParcel");
        parcel.writeString(resourceSet.toString());
        parcel.writeString(ID);
        parcel.writeString(baseUrl);
    }

    public static final Creator<AddToDownloadQueueJob> CREATOR = new Creator<AddToDownloadQueueJob>() {
        @Override
        public AddToDownloadQueueJob createFromParcel(Parcel inlet) {
            return new AddToDownloadQueueJob(inlet);
        }

        @Override
        public AddToDownloadQueueJob[] newArray(int size) {
            return new AddToDownloadQueueJob[size];
        }
    };
}

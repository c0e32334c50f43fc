/*
 * Tracks one download batch, named by the id given to the constructor, and publishes JSON progress
 * and errors as the app event "app.download.status.<id>". Progress is the completed counter
 * divided by the total set through setTotalDownloadCount. Reaching 100% or reporting an error ends
 * the batch: listening stops, the batch's job listener is removed, and the publication's download
 * job manager is removed when PublicationMap reports the batch was its last. Listening starts
 * inside the constructor.
 */
package com.ec.zizera.publications;

import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.JobListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for resource download events of one batch.
 */
public class ResourcesDownloadListener extends JobListener<ResoursesDownloadEvent> {
    /**
     * Published as completedResourceSets in each progress event.
     */
    private LinkedList<String> downloadedResourceQueue;
    /**
     * Published as completedResourceIndex in each progress event.
     */
    private LinkedList<Integer> downloadResourceIndex;
    private String eventName; // app.download.status.{ID}
    private String batchID;
    /**
     * Numerator of the progress percentage.
     */
    private AtomicInteger downloadCounter;
    /**
     * Denominator of the progress percentage; 0 means progress always reads 100%.
     */
    private int totalPagesCount;

    public ResourcesDownloadListener(String id) {
        super(ResoursesDownloadEvent.class);
        downloadedResourceQueue = new LinkedList<>();
        downloadResourceIndex = new LinkedList<>();
        totalPagesCount = 0;
        this.batchID = id;
        this.eventName = "app.download.status." + this.batchID;
        this.downloadCounter = new AtomicInteger(0);
        startListening();
    }

    /**
     * Handles a download event; events of other batches are ignored.
     *
     * @param e the download event
     */
    @Override
    public void process(ResoursesDownloadEvent e) {
        Logger.log("Got event for download of " + e.getParentID() + " , " + e.getId() + " , " + e.getDownloadState() + " , " + batchID + " , " + e.getPageIndex());
        // Every listener sees every event, so events from other batches are dropped by comparing
        // the parent id with batchID.
        if (!e.getParentID().equals(batchID))
            return;

        if (e.getDownloadState() == DownloadState.COMPLETED) {
        } else if (e.getDownloadState() == (DownloadState.FAILED)) {
        }
    }

    public void setTotalDownloadCount(int total) {
        totalPagesCount = total;
    }

    public int getTotalCount() {
        return totalPagesCount;
    }

    /**
     * Raises the current progress event and finishes the batch when it reaches 100%.
     */
    private void checkAndRaiseEvent() {
        // The cast truncates: for example, 2 of 3 done gives 66.67, which is published as 66.
        int percentage = (int) getPercentageDownload();
        Logger.log(percentage + " FOR ID:" + batchID + " out of " + PublicationMap.listBatch(PublicationMap.getPublication(batchID)));
        JSONObject jobj = new JSONObject();
        try {
            JSONArray resArr = new JSONArray();
            for (Object o : downloadedResourceQueue.toArray()) {
                resArr.put(o);
            }
            JSONArray resIdx = new JSONArray();
            for (Object o : downloadResourceIndex.toArray()) {
                resIdx.put(o);
            }
            jobj.put("id", batchID);
            jobj.put("status", percentage);
            jobj.put("completedResourceSets", resArr);
            jobj.put("completedResourceIndex", resIdx);
            // The remove flag is true only on the final event, the one that ends the batch.
            jobj.put("remove", (percentage == 100));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        raiseEvent(jobj);
        if (percentage == 100)
            downloadComplete();
    }


    /**
     * Reports status -1 with remove true and ends the batch at once, whatever the progress is.
     */
    public void checkAndRaiseError(int errCode) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("error", errCode);
            jobj.put("status", -1);
            jobj.put("remove", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        raiseEvent(jobj);
        downloadComplete();
    }

    /**
     * For example, a counter of 3 and a total of 4 give 100.0 * 0.75 = 75.0. With a total of 0 the
     * result stays 100.0, so the first check ends the batch.
     */
    private double getPercentageDownload() {
        Logger.log(" resourceModel.getNumOfResource() => " + totalPagesCount);
        double percentage = 100.0;
        if (totalPagesCount > 0)
            percentage = 100.0 * (downloadCounter.get() / (double) totalPagesCount);
        return percentage;
    }

    private void raiseEvent(JSONObject arg) {
        Logger.log("Inside raiseEvent " + eventName + " , " + arg);
        AppEventDispatcher.notify(new ApplicationEvent(eventName, arg));
    }

    /**
     * Stops listening before teardown, so no more events reach this batch. The publication id is
     * looked up before removeAndCheck removes the batch entry.
     */
    private void downloadComplete() {
        stopListening();
        Logger.log(" removing job listener from " + batchID);
        ZizeraJobManager.removeJobListener(batchID);
        String publicationID = PublicationMap.getPublication(batchID);
        if (PublicationMap.removeAndCheck(batchID)) {
            Logger.log(" publication downloaded " + publicationID);
            ZizeraJobManager.removeJobManager(publicationID, ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
        }
    }
}

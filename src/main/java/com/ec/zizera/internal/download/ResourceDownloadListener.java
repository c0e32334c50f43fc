/*
 * Tracks the progress of one resource download, identified by an id, and publishes it as an
 * application event named "app.download.status." followed by the id. The constructor loads the
 * resource model, seeds a counter from its saved download count and starts listening at once. Each
 * completed or failed asset event for that id raises the counter, saves it and emits a progress or
 * error payload. Once progress reaches 100, the listener stops and its job manager is removed.
 */
package com.ec.zizera.internal.download;

import com.ec.zizera.internal.data.ResourceModel;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.JobListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloadListener extends JobListener<AssetDownloadEvent> {
    static final String TAG = "ResourceDownloadListener :";
    String ID, eventName;
    ResourceModel resourceModel;
    AtomicInteger downloadCounter;

    public ResourceDownloadListener(String id) {
        super(AssetDownloadEvent.class);
        ID = id;
        eventName = "app.download.status." + ID;
        resourceModel = new ResourceModel(ID);
        // The counter starts from the persisted count rather than zero, so saved progress is kept.
        downloadCounter = new AtomicInteger(resourceModel.getDownloadCount());
        startListening();
    }

    @Override
    public void process(AssetDownloadEvent event) {
        // Events for every download arrive here, so only those whose id matches are handled.
        if (event.getDownloadID().equals(ID)) {
            Logger.log("Got event for download of " + event.getDownloadID() + " , " + event.getStatus());
            // A negative resource count makes the model reload from its id before anything is
            // counted.
            if (resourceModel.getNumOfResource() < 0) {
                resourceModel = new ResourceModel(ID);
            }
            if (event.getStatus() == DownloadState.COMPLETED) {
                resourceModel.setDownloadCount(downloadCounter.incrementAndGet());
                resourceModel.save();
                checkAndRaiseEvent();
            } else if (event.getStatus() == DownloadState.FAILED) {
                // Failed assets are counted too, so a download with errors still reaches 100 and
                // finishes.
                resourceModel.setDownloadCount(downloadCounter.incrementAndGet());
                resourceModel.save();
                checkAndRaiseError(event.getErrorCode());
            }

        }
    }

    private void checkAndRaiseEvent() {
        // The cast truncates: 1 of 3 assets gives 33.33 and becomes 33, while 1 of 200 gives 0.5
        // and becomes 0, which emits nothing because of the check below.
        int progress = (int) getPercentageDownload();
        Logger.log(TAG + progress + " FOR ID:" + ID);
        JSONObject jsonObject = new JSONObject();
        if (progress > 0) {
            try {
                jsonObject.put("status", progress);
                // remove is true only on the final event, at 100.
                jsonObject.put("remove", (progress == 100));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            raiseEvent(jsonObject);
            if (progress == 100) {
                stopListening();
                ZizeraJobManager.removeJobManager(ID, ZizeraJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
            }
        }
    }

    public void checkAndRaiseError(int errorCode) {
        int progress = (int) getPercentageDownload();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", errorCode);
            // A status of -1 marks an error payload, and the error code is sent alongside it.
            jsonObject.put("status", -1);
            jsonObject.put("remove", (progress == 100));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        raiseEvent(jsonObject);
        // A failure on the last asset still completes the download, so cleanup runs here as well.
        if (progress == 100) {
            stopListening();
            ZizeraJobManager.removeJobManager(ID);
        }
    }

    private double getPercentageDownload() {
        Logger.log(TAG + " resourceModel.getNumOfResource() => " + resourceModel.getNumOfResource());
        double totalDownload = 100;
        // With a resource count of zero or less, progress is reported as 100; otherwise 3 done of
        // 4 gives 100 * 0.75 = 75.
        if (resourceModel.getNumOfResource() > 0) {
            totalDownload = (100 * ((double) downloadCounter.get() / (double) resourceModel.getNumOfResource()));
        }
        return totalDownload;
    }

    private void raiseEvent(JSONObject jsonObject) {
        Logger.log(TAG + "Inside raiseEvent " + eventName + " , " + jsonObject);
        AppEventDispatcher.notify(new ApplicationEvent(eventName, jsonObject));
    }

}

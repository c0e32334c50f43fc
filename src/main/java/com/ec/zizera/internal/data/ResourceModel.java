/*
 * Tracks download progress for one item identified by id: how many resources it has, how many have
 * downloaded, how many were queued, and whether it is a resource or a page. The one-argument
 * constructor restores these values from the "id_download_queue" preferences. save writes them
 * back as one comma-separated string keyed by id, and the setters update the counters in between.
 * Nothing is persisted until save is called.
 */
package com.ec.zizera.internal.data;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

public class ResourceModel {

    static final String TAG = "ResourceModel : ";
    /**
     * -1 marks an unknown count, which keeps both isDownloaded and isDownloading false for a fresh
     * model.
     */
    int numOfResource = -1;
    int downloadCount = 0;
    int addedToQueueCount = 0;
    String id;
    TYPE type;

    public ResourceModel(String id) {
        this.id = id;
        // A preferences instance is created and not kept before the static get; save follows the
        // same order.
        new ZizeraPreferences("id_download_queue", Context.MODE_PRIVATE);
        try {
            String saved = ZizeraPreferences.get(id, "");// numOfResource,downloadCount,addedToQueueCount,type
            // The stored layout is "numOfResource,downloadCount,addedToQueueCount,typeOrdinal",
            // e.g. "5,2,5,1" means 5 resources, 2 downloaded, 5 queued, type PAGE.
            if (!saved.equals("") && saved.indexOf(',') > 0) {
                String[] split = saved.split(",");
                numOfResource = Integer.parseInt(split[0]);
                downloadCount = Integer.parseInt(split[1]);
                addedToQueueCount = Integer.parseInt(split[2]);
                type = TYPE.values()[Integer.parseInt(split[3])];
            }
        } catch (ClassCastException e) {
            Logger.error(e);
        }
    }

    public ResourceModel(String id, int numOfResource,
                         int downloadCount, int addedToQueueCount, TYPE type) {
        this.id = id;
        this.numOfResource = numOfResource;
        this.downloadCount = downloadCount;
        this.addedToQueueCount = addedToQueueCount;
        this.type = type;
    }

    public enum TYPE {
        RESOURCE, PAGE
    }

    public String getId() {
        return id;
    }


    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getAddedToQueueCount() {
        return addedToQueueCount;
    }

    public void setAddedToQueueCount(int addedToQueueCount) {
        this.addedToQueueCount = addedToQueueCount;
    }

    public int getNumOfResource() {
        return numOfResource;
    }


    public void save() {
        new ZizeraPreferences("id_download_queue", Context.MODE_PRIVATE);
        // type must be set because its ordinal is stored; the loading constructor leaves it null
        // when nothing was saved.
        ZizeraPreferences.put(id, numOfResource + "," + downloadCount + "," + addedToQueueCount + "," + type.ordinal());
        Logger.log(TAG + "Setting download counter for " + id + " as " + downloadCount + " , number of resource to download is " + numOfResource);
    }

    public boolean isDownloaded() {
        // Example: 5 resources and 5 downloads gives true; the initial -1 and 0 never match.
        return numOfResource == downloadCount;
    }

    public boolean isDownloading() {
        // Stays true after completion, so on its own it does not mean downloads are still pending.
        return numOfResource > 0;
    }

}

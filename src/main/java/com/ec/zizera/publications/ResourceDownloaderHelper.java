/*
 * Stops everything tied to a publication version: both of its job managers, its batch links and
 * its URL queue.
 */
package com.ec.zizera.publications;

import android.support.annotation.NonNull;

import com.ec.zizera.internal.jobs.ZizeraJobManager;

import org.json.JSONObject;

public class ResourceDownloaderHelper {

    public static final String PUBLICATIONS = "publications";

    private ResourceDownloaderHelper() {

    }

    public static ResourcesDownloader getPublicationDownloader(
            @NonNull JSONObject publication, @NonNull String versionId,
            @NonNull String baseUrl) {
        return null;
    }

    public static void stopDownload(@NonNull String versionId) {
        // An exception in any step skips the steps after it and is swallowed.
        try {
            ZizeraJobManager.removeJobManager(versionId,
                    ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
            ZizeraJobManager.removeJobManager(versionId,
                    ZizeraJobManager.JOBTYPE.PAGE_INDEX);
            // This also detaches the job listener of each linked batch and marks the version
            // removed until it is linked again.
            PublicationMap.removePublication(versionId);
            UrlQueue queue = UrlQueue.getInstance(versionId);
            queue.clear();

        } catch (Exception e) {
        }
    }
}

/*
 * Keeps a static two-way registry between publication ids and the indexer batch ids that belong to
 * them, plus a set of publications marked as removed. link records a batch in both directions and
 * clears any removed mark. removeAndCheck drops one batch and reports whether it was the
 * publication's last. removePublication drops every batch, detaches each batch's job listener and
 * marks the publication removed. The writing methods are synchronized on the class; the three
 * lookups are not.
 */
package com.ec.zizera.publications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PublicationMap {

    /**
     * Maps a publication id to its batch ids, while batchPublicationMap holds the reverse link for
     * each batch.
     */
    private static HashMap<String, Set<String>> publicationMap = new HashMap<String, Set<String>>();
    private static HashMap<String, String> batchPublicationMap = new HashMap<String, String>();
    /**
     * Holds the ids passed to removePublication until the next link call for the same publication.
     */
    private static HashSet<String> publicationRemovedSet = new HashSet<String>();

    public synchronized static void link(@NonNull String publicationId,
                                         @NonNull String indexerBatchId) {

        Set<String> batchIdSet = publicationMap.get(publicationId);

        // The first link for a publication creates its set. Linking the same batch again leaves
        // the set unchanged because it is a HashSet.
        if (batchIdSet == null)
            batchIdSet = new HashSet<String>();

        batchIdSet.add(indexerBatchId);
        batchPublicationMap.put(indexerBatchId, publicationId);
        publicationMap.put(publicationId, batchIdSet);
        // Linking a batch brings back a publication that was marked removed.
        publicationRemovedSet.remove(publicationId);
    }

    public synchronized static boolean removeAndCheck(@NonNull String batchId) {

        // A batch id that is not known returns false and changes nothing.
        if (batchPublicationMap.containsKey(batchId)) {
            Logger.log("Search: publication Removing lnk " + batchId);
            String publicationId = batchPublicationMap.get(batchId);
            batchPublicationMap.remove(batchId);
            Set<String> batchIdSet = publicationMap.get(publicationId);
            batchIdSet.remove(batchId);
            // Only the removal that empties the set returns true. For example, with batches {a,b},
            // removing a returns false, and removing b returns true and drops the publication
            // entry.
            if (batchIdSet.size() == 0) {
                publicationMap.remove(publicationId);
                return true;
            } else {
                publicationMap.put(publicationId, batchIdSet);
                return false;
            }

        }

        return false;
    }

    public synchronized static void removePublication(@NonNull String publicationId) {

        // The set returned is the map's own, and each batch's job listener is removed before its
        // reverse link is dropped.
        Set<String> idSet = listBatch(publicationId);
        if (idSet != null) {
            for (String batchId : idSet) {
                ZizeraJobManager.removeJobListener(batchId);
                batchPublicationMap.remove(batchId);
            }
        }

        publicationMap.remove(publicationId);
        // The publication is marked removed even if it never had any batches.
        publicationRemovedSet.add(publicationId);
    }

    @Nullable
    public static Set<String> listBatch(@NonNull String publicationId) {

        return publicationMap.get(publicationId);
    }

    @Nullable
    public static String getPublication(@NonNull String indexerBatchId) {
        return batchPublicationMap.get(indexerBatchId);
    }

    public static boolean isPublicationRemoved(@NonNull String publicationId) {

        return publicationRemovedSet.contains(publicationId);
    }
}

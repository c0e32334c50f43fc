/*
 * Tracks the URLs being downloaded, with one queue per publication id and one shared queue used
 * when the id is null. Downloader jobs check this queue so that the same URL is not downloaded
 * twice at once.
 */
package com.ec.zizera.publications;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UrlQueue {

    private static UrlQueue urlQueueInstance;

    /**
     * The registry is guarded by the synchronized getInstance methods; each queue itself is a
     * concurrent collection.
     */
    private static HashMap<String, UrlQueue> urlQueueHashMap = new HashMap<>();

    private ConcurrentLinkedQueue<String> urlQueue = new ConcurrentLinkedQueue<>();



    private UrlQueue() {
    }

    public synchronized static UrlQueue getInstance() {

        if (urlQueueInstance == null) {
            urlQueueInstance = new UrlQueue();
        }

        return urlQueueInstance;

    }

    /**
     * Creates the queue for a publication id lazily on first request and returns the same instance
     * afterwards; a null id falls back to the shared queue.
     */
    public synchronized static UrlQueue getInstance(@NonNull String pubId) {

        if(pubId == null)
            return getInstance();

        if(!urlQueueHashMap.containsKey(pubId)) {
            UrlQueue urlQueue = new UrlQueue();
            urlQueueHashMap.put(pubId, urlQueue);
        }

        return urlQueueHashMap.get(pubId);
    }

    public void addToQueue(@NonNull String url) {

        // Duplicates are allowed: adding a URL twice needs two single removals to clear it.
        urlQueue.add(url);
    }

    public boolean isInQueue(@NonNull String url) {

        // contains scans the whole queue, so each check costs time in proportion to the queue
        // length.
        return urlQueue.contains(url);
    }

    public void removeFromQueue(@NonNull String url) {

        urlQueue.remove(url);
    }

    public void removeFromQueue(@NonNull Set<String> urls) {

        urlQueue.removeAll(urls);
    }

    public void clear() {

        urlQueue.clear();
    }
}

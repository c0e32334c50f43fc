/*
 * Counts the outstanding page-index jobs of one publication and removes that publication's
 * PAGE_INDEX job manager when the count reaches zero. The constructor starts listening for
 * PublicationIndexEvent right away. The count is raised one at a time by incrementIndexCounter or
 * set all at once by setTotalIndexCounter. Each COMPLETED or ERROR event carrying this
 * publication's id lowers it by one.
 */
package com.ec.zizera.publications;

import com.ec.zizera.internal.jobs.JobListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.search.IndexState;
import com.ec.zizera.internal.search.ZizeraSearchManager;

import java.util.concurrent.atomic.AtomicInteger;

public class PublicationPageIndexListener extends JobListener<PublicationIndexEvent> {

    private static final String TAG = "PageIndex:";
    String pubId;
    /**
     * Atomic, so increments from callers and decrements from events do not lose updates.
     */
    AtomicInteger indexCounter;

    public PublicationPageIndexListener(String pubid) {
        super(PublicationIndexEvent.class);
        pubId = pubid;
        indexCounter = new AtomicInteger(0);
        Logger.log("PublicationPageIndexListener initialised");
        startListening();
    }

    @Override
    public void process(PublicationIndexEvent event) {

        Logger.log(TAG + "Got event for index " + event.getId() + " , "
                + event.getState() + "  , " + event.getFileToIndex());
        // Events for other publications, or in states other than COMPLETED or ERROR, are ignored.
        if (event.getId().equals(pubId)
                && (event.getState() == IndexState.COMPLETED || event.getState() == IndexState.ERROR)) {
            // Under the lock that addToIndexDb queues a page under, so a page's job either lands
            // before the count reaches zero or finds a fresh listener and manager after removal.
            synchronized (ZizeraSearchManager.class) {
            int indexCompletedCounter = indexCounter.decrementAndGet();
            Logger.log(TAG + " indexCompletedCounter = " + indexCompletedCounter);
            // Only an exact zero triggers removal. For example, with a total of 3, the third
            // completion or error brings the count to 0 and removes the manager.
            if (indexCompletedCounter == 0) {
                Logger.log(TAG + " finishing index counter job");
                ZizeraJobManager.removeJobManager(event.getId(),
                        ZizeraJobManager.JOBTYPE.PAGE_INDEX);
            }
            }
        }

    }

    public void incrementIndexCounter() {
        int indexCounterValue = indexCounter.incrementAndGet();
        Logger.log(TAG + " setting index counter as " + indexCounterValue);
    }

    public void setTotalIndexCounter(int counter) {
        // Overwrites the count, so any decrements already applied are discarded.
        indexCounter.set(counter);
        Logger.log(TAG + " setting total index counter as " + counter);
    }
}

/*
 * Contract for resource download jobs: shared priority, retry limit and backoff base, plus model,
 * status and priority access.
 */
package com.ec.zizera.publications;

import android.os.Parcelable;

public interface ResourcesDownloader extends Parcelable {
    int DEFAULT_PRIORITY = 1;
    int MAX_RETRY_LIMIT = 3;
    long EXPONENTIAL_TIME_DELAY = 3000L;

    ResourceBaseModel getPublicationModel();

    enum STATUS {
        NOT_STARTED, IS_IN_QUEUE, DOWNLOADED
    }

    STATUS getStatus();

    int getPriority();
}

package com.ec.zizera.internal.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscribes to or unsubscribes from notification topics. It takes either one topic or a list of
 * {"topic": ...} objects.
 */
public class NotificationServiceJob extends Job {

    /**
     * Defaults to true, so both single-topic constructors always unsubscribe. Only the list
     * constructor can choose to subscribe.
     */
    boolean unSubscribe = true;
    JSONArray topicsList = new JSONArray();
    String topic;
    DefaultServiceCallback callback;


    public NotificationServiceJob(String topic) {
        super(new Params(1));
        this.topic = topic;
    }

    public NotificationServiceJob(String topic, DefaultServiceCallback callbacks) {
        super(new Params(1));
        this.topic = topic;
        this.callback = callbacks;
    }

    public NotificationServiceJob(JSONArray topics, boolean unSubscribe, DefaultServiceCallback callbacks) {
        super(new Params(1));
        this.unSubscribe = unSubscribe;
        this.topicsList = topics;
        this.callback = callbacks;
    }

    /**
     * Called after the job is added to the queue.
     */
    @Override
    public void onAdded() {

    }

    /**
     * Called when the job is executed by the {@link com.birbit.android.jobqueue.JobManager}.
     * <p>
     * If this method throws an exception, {@link #shouldReRunOnThrowable(Throwable, int, int)}
     * will be called, which will either call onRun again or will cancel the job.
     *
     * @throws Throwable Can throw any exception
     */
    @Override
    public void onRun() throws Throwable {

        // A non-empty list takes precedence over the single topic. Each entry needs a "topic"
        // string, or getString throws and onRun fails.
        if (topicsList.length() > 0) {
            for (int i = 0; i < topicsList.length(); i++) {
                JSONObject obj = topicsList.getJSONObject(i);
                String topic = obj.getString("topic");
                // Empty topic names are skipped.
                if (topic != null && topic.length() > 0) {
                    if (unSubscribe) {
                        // The index lets the service callback report only for the last entry.
                        unSubscribe(topic, i);
                    } else {
                        subscribe(topic);
                    }
                } else if (unSubscribe && callback != null && i == topicsList.length() - 1) {
                    // A skipped last entry has no reply to report, so the list reports here.
                    callback.setData(true);
                }
            }
        } else {
            if (topic != null && topic.length() > 0) {
                if (unSubscribe) {
                    unSubscribe(topic, 0);
                } else {
                    subscribe(topic);
                }
                // For a single topic subscribe, true is reported as soon as the request is issued,
                // without waiting for the service's reply.
                if (!unSubscribe && callback != null) {
                    callback.setData(true);
                }
            }
        }

    }

    /**
     * Called when the job cannot run and is canceled.
     *
     * @param cancelReason The reason why the job is cancelled.
     * @param throwable    The last failure that caused it to be cancelled. Might be null.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    /**
     * Called when an uncaught Throwable is thrown in onRun.
     *
     * @param throwable   The throwable thrown by the onRun method
     * @param runCount    The current count for this job. Will be 1 after first failure.
     * @param maxRunCount The max number of times this job will be run.
     * @return A RetryConstraint that indicates whether or not this job should be retried
     * @see com.birbit.android.jobqueue.RetryConstraint
     * @see com.birbit.android.jobqueue.RetryConstraint#CANCEL
     * @see com.birbit.android.jobqueue.RetryConstraint#RETRY
     * @see com.birbit.android.jobqueue.RetryConstraint#createExponentialBackoff(int, long)
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Reports to callback at most once per list. With a list, only the reply for the last index
     * reports: true on success, false on error. With no list, every reply reports. The outcome
     * reflects only the last entry's reply.
     */
    private void unSubscribe(String topic, final int currentCount) {

        ZizeraApp.Services.getNotificationService().unSubscribe(topic, new DefaultServiceCallback() {
            @Override
            public void setData(Object object) {
                Logger.log("unSubscribe:::data:" + object);
                if (callback == null) {
                    return;
                }
                // For example, with 3 topics only currentCount 2 passes, because 2 + 1 >= 3.
                if (topicsList.length() > 0 && (currentCount + 1) >= topicsList.length()) {
                    callback.setData(true);
                } else if (topicsList.length() <= 0) {
                    callback.setData(true);
                }
            }

            @Override
            public void onError(int httpErrorCode, String errorMessage) {
                Logger.log("unSubscribe:::code:" + httpErrorCode + ";errorMessage:" + errorMessage);
                if (callback == null) {
                    return;
                }
                if (topicsList.length() > 0 && (currentCount + 1) >= topicsList.length()) {
                    callback.setData(false);
                } else if (topicsList.length() <= 0) {
                    callback.setData(false);
                }
            }
        });
    }

    /**
     * Replies are only logged. callback is not called from here, so a list subscribe never reports
     * back.
     */
    private void subscribe(String topic) {

        ZizeraApp.Services.getNotificationService().subscribe(topic, new DefaultServiceCallback() {
            @Override
            public void setData(Object object) {
                Logger.log("subscribe:::data:" + object);
            }

            @Override
            public void onError(int httpErrorCode, String errorMessage) {
                Logger.log("subscribe:::code:" + httpErrorCode + ";errorMessage:" + errorMessage);

            }
        });
    }
}

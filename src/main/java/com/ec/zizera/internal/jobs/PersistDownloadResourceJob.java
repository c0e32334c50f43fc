package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;

/**
 * The persisted form of DownloadResourceJob. It needs network, is stored by the queue so it can
 * outlive the process, and takes its retry limit from the adapter.
 */
public class PersistDownloadResourceJob extends Job implements Parcelable {
    static final String TAG = "PersistDownloadResourceJob : ";
    int PRIORITY = 1;
    BaseDownloadResourceAdapter baseDownloadResourceAdapter;


    public PersistDownloadResourceJob(ZizeraDownloadManager.Request request) {
        // persist() keeps the job in the queue across restarts, so its whole state must be
        // rebuildable from writeToParcel output.
        super(new Params(ZizeraDownloadManager.Priority.LOW.ordinal() - request.getPriority().ordinal()).requireNetwork().persist());
        baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
        this.PRIORITY = getPriority();
    }

    /**
     * Called after the job is added to the queue.
     */
    @Override
    public void onAdded() {
        baseDownloadResourceAdapter.onAdded();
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
        baseDownloadResourceAdapter.onRun();
    }

    /**
     * Called when the job cannot run and is canceled.
     *
     * @param cancelReason The reason why the job is cancelled.
     * @param throwable    The last failure that caused it to be cancelled. Might be null.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        baseDownloadResourceAdapter.onCancel();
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
     * @see RetryConstraint#createExponentialBackoff(int, long)
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return baseDownloadResourceAdapter.shouldReRunOnThrowable(throwable) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
    }

    /**
     * The adapter, not the library default, sets how many times the job may run.
     */
    @Override
    protected int getRetryLimit() {
        return baseDownloadResourceAdapter.getRetryLimit();
    }

    /**
     * Reads the priority int, then the Request, in the order writeToParcel writes them. The Params
     * mirror the public constructor so a restored job keeps the network and persist settings.
     */
    PersistDownloadResourceJob(Parcel in) {
        super(new Params(in.readInt()).requireNetwork().persist());
        ZizeraDownloadManager.Request request = (ZizeraDownloadManager.Request) in.readParcelable(getClass().getClassLoader());
        Logger.log(TAG + " creating new request from sql db " + request);
        baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
        this.PRIORITY = getPriority();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Logger.log(TAG + "Inside writeToParcel " + baseDownloadResourceAdapter.getRequest());
        // This order must match the Parcel constructor.
        dest.writeInt(this.PRIORITY);
        dest.writeParcelable(baseDownloadResourceAdapter.getRequest(), 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Parcelable requires this CREATOR to rebuild persisted jobs through the Parcel constructor.
     */
    public static final Creator<PersistDownloadResourceJob> CREATOR = new Creator<PersistDownloadResourceJob>() {
        @Override
        public PersistDownloadResourceJob createFromParcel(Parcel in) {
            return new PersistDownloadResourceJob(in);
        }

        @Override
        public PersistDownloadResourceJob[] newArray(int size) {
            return new PersistDownloadResourceJob[size];
        }
    };
}

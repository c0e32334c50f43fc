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
 * A download job that is not persisted but needs network. All the work is delegated to
 * BaseDownloadResourceAdapter. It is Parcelable so it can be written out and rebuilt from a
 * Parcel.
 */
public class DownloadResourceJob extends Job implements Parcelable {

    private static final String TAG = "DownloadResourceJob :";
    int PRIORITY = 1;
    BaseDownloadResourceAdapter baseDownloadResourceAdapter;

    public DownloadResourceJob(ZizeraDownloadManager.Request request) {
        // The queue runs higher numbers first, so HIGH, the first of the request priorities, gets
        // the highest. It is also stored in PRIORITY for writeToParcel.
        super(new Params(ZizeraDownloadManager.Priority.LOW.ordinal() - request.getPriority().ordinal()).requireNetwork());
        this.baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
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
     * @param throwable The throwable thrown by the onRun method
     * @param runCount  The current count for this job. Will be 1 after first failure.
     * @param maxRunCount The max number of times this job will be run.
     * @return A RetryConstraint that indicates whether or not this job should be retried
     * @see com.birbit.android.jobqueue.RetryConstraint
     * @see com.birbit.android.jobqueue.RetryConstraint#CANCEL
     * @see com.birbit.android.jobqueue.RetryConstraint#RETRY
     * @see RetryConstraint#createExponentialBackoff(int, long)
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The adapter's boolean maps to RETRY or CANCEL. The run counts are ignored here.
        return baseDownloadResourceAdapter.shouldReRunOnThrowable(throwable) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
    }

    /**
     * Fields are read in the order writeToParcel writes them: the priority int first, then the
     * Request. Both sides must change together.
     */
    DownloadResourceJob(Parcel in) {
        super(new Params(in.readInt()).requireNetwork());
        ZizeraDownloadManager.Request request = (ZizeraDownloadManager.Request) in.readParcelable(getClass().getClassLoader());
        Logger.log(TAG + " creating new request from sql db " + request);
        this.baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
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
     * Parcelable requires this CREATOR to rebuild jobs through the Parcel constructor.
     */
    public static final Creator<DownloadResourceJob> CREATOR = new Creator<DownloadResourceJob>() {
        @Override
        public DownloadResourceJob createFromParcel(Parcel in) {
            return new DownloadResourceJob(in);
        }

        @Override
        public DownloadResourceJob[] newArray(int size) {
            return new DownloadResourceJob[size];
        }
    };
}

/*
 * Job that, when run, passes true to its callback. Any failure prints the stack trace and cancels
 * the job without a retry and without calling the callback.
 */
package com.ec.zizera.internal.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.ui.services.IServiceCallBack;

public class DownloadDynamicPages extends Job {

    String regionCode;
    String localeCode;
    IServiceCallBack callBack;

    public DownloadDynamicPages(String regionId, String localeId, IServiceCallBack callBack) {
        super(new Params(1));
        this.regionCode = regionId;
        this.localeCode = localeId;
        this.callBack = callBack;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // callBack is called without a null check, so it must be non-null; a throwable here ends
        // in a cancel.
        callBack.setData(true);
    }


    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }

}

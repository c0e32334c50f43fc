/*
 * Runs ChangeManager's update check for applications and reports the outcome to an optional
 * callback: true after a finished check and false when the job is cancelled. Failures are retried
 * with exponential backoff from a 100 ms base, up to the base Job's retry limit.
 */
package com.ec.zizera.internal.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.ui.services.IServiceCallBack;

public class ChangeManagerJob extends Job {

    IServiceCallBack callBack;

    public ChangeManagerJob(IServiceCallBack callBack){
        super(new Params(1));
        this.callBack = callBack;
    }

    @Override
    public void onAdded() {
        Logger.showBreakupLoadingTime("ChangeManagerJob onAdded Start...");
    }

    @Override
    public void onRun() throws Throwable {
        Logger.showBreakupLoadingTime("ChangeManagerJob onRun Start...");
        ChangeManager.getInstance().checkUpdates(ChangeManager.ModelType.APPLICATIONS);
        // A null callback still lets the check run; only the reply is skipped.
        if(callBack != null) {
            callBack.setData(true);
            Logger.showBreakupLoadingTime("ChangeManagerJob End...");
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if(callBack !=null) {
            callBack.setData(false);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The delay grows with runCount from a 100 ms base.
        return RetryConstraint
                .createExponentialBackoff(runCount, 100);
    }

    @Override
    protected int getRetryLimit() {
        return super.getRetryLimit();
    }
}

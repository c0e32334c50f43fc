/*
 * Carries one load status and an optional progress value. The one-argument constructor leaves
 * progress at -1, so an event without progress can be told apart from one that reports 0.
 */
package com.ec.zizera.internal.event;

public class AppLoadEvent {

    // Event Status
    public enum Status {STARTED, COMPLETED, FAILED}
    private int mProgress = -1;
    private Status mStatus;

    public AppLoadEvent(Status status) {
        mStatus = status;
    }

    public AppLoadEvent(Status status, int progress) {
        mStatus = status;
        mProgress = progress;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }
}

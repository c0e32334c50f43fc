/*
 * Defines a load status enum and an inner Load value that pairs an AppLoadEvent status with a
 * progress number; progress stays -1 unless it is passed to the constructor or the setter.
 */
package com.ec.zizera.internal.event;

public class AppEvent {

    public enum LoadStatus {
        STARTED,
        COMPLETED,
        FAILED
    }


    /**
     * Non-static inner class, so each Load is created through an AppEvent instance, as in
     * appEvent.new Load(status).
     */
    public class Load {
        private int mProgress = -1;
        private AppLoadEvent.Status mStatus;

        public Load(AppLoadEvent.Status status) {
            mStatus = status;
        }

        public Load(AppLoadEvent.Status status, int progress) {
            mStatus = status;
            mProgress = progress;
        }


        public AppLoadEvent.Status getStatus() {
            return mStatus;
        }

        public int getProgress() {
            return mProgress;
        }

        public void setProgress(int progress) {
            this.mProgress = progress;
        }
    }
}

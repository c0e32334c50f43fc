/*
 * Pairs a data model name with an EventStatus. The constructor always overwrites the FAILURE
 * default, even with null.
 */
package com.ec.zizera.internal.event;

public class OnDataUpdateEvent {

    String mDataModel;
    EventStatus mStatus = EventStatus.FAILURE;

    public OnDataUpdateEvent(String dataModel, final EventStatus status) {
        this.mStatus = status;
        this.mDataModel = dataModel;
    }

    public EventStatus getStatus() {
        return mStatus;
    }

    public String getDataModel() {
        return mDataModel;
    }
}

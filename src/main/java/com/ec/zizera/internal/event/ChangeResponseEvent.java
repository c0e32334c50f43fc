/*
 * Reports the result of a change check for one model type: a map of Version values keyed by
 * string, and a status. The model-only constructor leaves the map null and the status at FAILURE,
 * so such an event always reads as FAILURE.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.data.Version;
import com.ec.zizera.internal.version.ChangeManager;

import java.util.HashMap;

public class ChangeResponseEvent {

    EventStatus mStatus = EventStatus.FAILURE;
    ChangeManager.ModelType mModel;
    HashMap<String , Version> mChangeList;

    public ChangeResponseEvent(ChangeManager.ModelType modelType) {
        mModel = modelType;
    }

    public ChangeResponseEvent(ChangeManager.ModelType modelType, HashMap changeList , EventStatus status) {
        mModel = modelType;
        mChangeList = changeList;
        mStatus = status;
    }

    public HashMap<String, Version> getChangeList() {
        return mChangeList;
    }

    public EventStatus getStatus() {
        return mStatus;
    }

    public ChangeManager.ModelType getModel() {
        return mModel;
    }
}

/*
 * Reports a download state for a component type, plus an optional id. The two-argument constructor
 * leaves the id null, and no field has a setter, so each event is fixed once built.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.download.DownloadState;

public class ComponentDownloadEvent {

    public enum Type {PAGE, ALL_PAGES, ALL_CHILD_PAGES, WIDGET, ALL_WIDGETS, RESOURCE, TRANSLATIONS}
    private String id;
    private Type mComponentType;
    private DownloadState mStatus;

    public ComponentDownloadEvent(Type componentType, DownloadState downloadState) {
        mComponentType = componentType;
        mStatus = downloadState;
    }

    public ComponentDownloadEvent(Type componentType, DownloadState downloadState, String id) {
        this.mComponentType = componentType;
        this.mStatus = downloadState;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return mComponentType;
    }

    public DownloadState getStatus() {
        return mStatus;
    }
}

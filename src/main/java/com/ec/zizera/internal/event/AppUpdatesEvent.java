/*
 * Carries an app update notification: an event name plus whichever version, update type, progress,
 * error code, callback or payload fits that event. Each constructor sets the name and only its own
 * fields, so the rest stay null or 0 until a setter fills them. ChangeManagerEvent, for example,
 * builds one with only the name and sets the error code before dispatching it.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.ui.services.IServiceCallBack;

public class AppUpdatesEvent {

    public enum UpdateType {MAJOR, MINOR, PATCH, NONE};
    /**
     * These fields are package-private, so code in this package can read and write them without
     * the accessors; errorCode and progress read 0 when never set.
     */
    int errorCode;
    String version;
    String newVersion;
    UpdateType updateType;
    int progress;
    String minAppVersion;
    IServiceCallBack callBack;
    private String eventName;

    /**
     * Untyped payload, so a reader must know the concrete type before casting it.
     */
    private Object data;

    public AppUpdatesEvent(String eventName, String version, String newVersion, UpdateType updateType, String minAppVersion) {
        this.version = version;
        this.newVersion = newVersion;
        this.updateType = updateType;
        this.eventName = eventName;
        this.minAppVersion = minAppVersion;
    }

    public AppUpdatesEvent(String eventName) {
        this.eventName = eventName;
    }

    public AppUpdatesEvent(String eventName,int progress) {
        this.progress = progress;
        this.eventName = eventName;
    }


    /**
     * Sets only the target version; version, updateType and minAppVersion stay null.
     */
    public AppUpdatesEvent(String eventName, String newVersion) {
        this.newVersion = newVersion;
        this.eventName = eventName;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public IServiceCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IServiceCallBack callBack) {
        this.callBack = callBack;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

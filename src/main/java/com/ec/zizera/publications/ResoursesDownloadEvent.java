/*
 * Holds the download progress or failure for one resource page under its parent publication,
 * passed through DownloadStatusHelper to observers.
 */
package com.ec.zizera.publications;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.download.DownloadState;

public class ResoursesDownloadEvent {

    String parentID;
    String id;
    DownloadState downloadState;
    int pageIndex;
    /**
     * Keeps DEFAULT_ERROR until setErrorCode is called, so events built without a failure still
     * carry a code.
     */
    int errorCode = ERRORCODE.DEFAULT_ERROR.getCode();
    /**
     * The downloader job sets 100 for a completed page and -1 for a failed one.
     */
    int status = 0;

    /**
     * Leaves id, downloadState and pageIndex unset, so they keep Java's defaults of null and zero.
     */
    public ResoursesDownloadEvent(String parentID) {
        this.parentID = parentID;
    }

    public ResoursesDownloadEvent(String parentID, String id, DownloadState downloadState, int status, int pageIndex) {
        this.parentID = parentID;
        this.id = id;
        this.downloadState = downloadState;
        this.pageIndex = pageIndex;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getParentID() {
        return parentID;
    }

    public String getId() {
        return id;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getPageIndex() {
        return pageIndex;
    }


}

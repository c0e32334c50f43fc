/*
 * Holds one DOWNLOAD_STATUS_MODEL row. Its four constructors differ only in which fields they set,
 * and every field not passed stays null. Getters and setters do no checking or arithmetic, so
 * nothing here keeps completedItems plus failedItems within totalItems.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.internal.data.BaseModel;

/**
 * Row of DOWNLOAD_STATUS_MODEL: total, completed and failed item counts of one download, keyed by
 * its resource-set id. The counts are Integer because a NULL column is read back as null.
 */
public class DownloadStatusModel extends BaseModel {

    private String id;
    private String type;
    private String version;
    /**
     * Null means the count is not known. It is not zero. Unboxing a null Integer throws
     * NullPointerException, so getCompletedItems() + 1 on a new DownloadStatusModel("x") fails.
     */
    private Integer totalItems;
    private Integer completedItems;
    private Integer failedItems;
    /**
     * The meaning of the status values is not defined in this class.
     */
    private Integer status;

    /**
     * Leaves every field null, including the id, so setId must be called before the row can be
     * looked up by key.
     */
    public DownloadStatusModel() {
    }

    /**
     * Only the key is set. All other fields stay null.
     */
    public DownloadStatusModel(String id) {
        this.id = id;
    }

    /**
     * Type and version stay null.
     */
    public DownloadStatusModel(String id, Integer totalItems, Integer completedItems, Integer failedItems, Integer status) {
        this.id = id;
        this.totalItems = totalItems;
        this.completedItems = completedItems;
        this.failedItems = failedItems;
        this.status = status;
    }

    /**
     * Sets all seven columns, each stored as given.
     */
    public DownloadStatusModel(String id, String type, String version, Integer totalItems, Integer completedItems, Integer failedItems, Integer status) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.totalItems = totalItems;
        this.completedItems = completedItems;
        this.failedItems = failedItems;
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(Integer totalItems) {
        this.totalItems = totalItems;
    }

    public Integer getCompletedItems() {
        return completedItems;
    }

    /**
     * The count is stored without any bounds check against totalItems.
     */
    public void setCompletedItems(Integer completedItems) {
        this.completedItems = completedItems;
    }

    public Integer getFailedItems() {
        return failedItems;
    }

    public void setFailedItems(Integer failedItems) {
        this.failedItems = failedItems;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}

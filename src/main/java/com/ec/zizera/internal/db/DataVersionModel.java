/*
 * Holds one DATA_VERSION_MODEL row. It does no checking, so each getter returns exactly what the
 * constructor or setter stored, and any field may be null.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.internal.data.BaseModel;

/**
 * Row of DATA_VERSION_MODEL: the version (ETag) last fetched for a URL, keyed by that URL.
 */
public class DataVersionModel extends BaseModel {

    /**
     * Primary key, the URL the version belongs to. BaseModel exposes it through getId.
     */
    private String id;
    private String type;
    /**
     * The version string, such as an ETag. It is kept as text and never parsed or compared here.
     */
    private String version;
    private String url;
    private String localPath;
    /**
     * Kept as a String; no date format is enforced here.
     */
    private String lastUpdated;

    /**
     * Only the key is set. All other fields stay null.
     */
    public DataVersionModel(String id) {
        this.id = id;
    }

    /**
     * Sets every column in one call. Values are stored as given, nulls included.
     */
    public DataVersionModel(String id, String type, String version, String url, String localPath, String lastUpdated) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.url = url;
        this.localPath = localPath;
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Changing the id changes which row the handler looks this object up by.
     */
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

}

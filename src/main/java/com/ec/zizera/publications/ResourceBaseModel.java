/*
 * Holds the fields shared by downloadable resources: an id and a relative target path read from
 * JSON, plus a base URL and parent id supplied by the caller. Subclasses add their own fields and
 * Parcelable support on top.
 */
package com.ec.zizera.publications;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResourceBaseModel {

    protected String id;
    protected String parentID;
    protected String path;
    protected String baseUrl;

    private interface KEYS {
        String ID = "id";
        String TARGET_PATH = "targetRelativePath";
    }

    public ResourceBaseModel() {
    }

    /**
     * baseUrl and parentID are set before parsing, so they survive a missing key. If "id" is
     * missing, path is not read either.
     */
    public ResourceBaseModel(JSONObject jsonObject, String baseUrl,
                             String parentID) {

        this.baseUrl = baseUrl;
        this.parentID = parentID;

        try {
            id = jsonObject.getString(KEYS.ID);
            path = jsonObject.getString(KEYS.TARGET_PATH);

            // The first two characters are dropped, so "~/pages/a.html" becomes "pages/a.html".
            if (path.contains("~/")) {
                Logger.log("DownloadPageJob : Path contains relative information so ignoring them as asset is always the basepath");
                path = path.substring("~/".length());
            }

            Logger.log("DownloadPageJob : path = " + path);

        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getRelativePath() {
        return path;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

}

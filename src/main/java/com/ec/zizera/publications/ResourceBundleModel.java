/*
 * Describes a resource bundle parsed from JSON. It adds a version (default "latest"), the bundle
 * URL, an optional associatedTo path that always ends in "/", and a force flag (default false) to
 * the base fields. It is Parcelable: writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceBundleModel extends ResourceBaseModel implements
        Parcelable {

    public interface KEYS {
        String VERSION = "version";
        String BUNDLE = "bundle";
        String ASSOCIATEDTO = "associatedTo";
        String FORCE = "force";
    }

    private String version;
    private String bundleUrl;
    private String associatedTo;
    private boolean force = false;

    /**
     * Reads in the exact order writeToParcel writes: version, bundleUrl, associatedTo, force,
     * parentID, id, baseUrl, path. Changing the order on one side only would misassign the fields.
     */
    ResourceBundleModel(Parcel in) {
        version = in.readString();
        bundleUrl = in.readString();
        associatedTo = in.readString();
        // force is written as a one-element array, so it is read back into one.
        boolean[] booleanData = new boolean[1];
        in.readBooleanArray(booleanData);
        force = booleanData[0];
        parentID = in.readString();
        id = in.readString();
        baseUrl = in.readString();
        path = in.readString();
    }

    public ResourceBundleModel(JSONObject jsonObject, String baseUrl,
                               String parentID) {
        super(jsonObject, baseUrl, parentID);

        try {
            if (jsonObject.has(KEYS.VERSION))
                version = jsonObject.getString(KEYS.VERSION);
            else
                version = "latest";
            // A missing "bundle" throws here, which skips the associatedTo and force checks and
            // leaves their defaults.
            bundleUrl = jsonObject.getString(KEYS.BUNDLE);
            if (jsonObject.has(KEYS.ASSOCIATEDTO)) {
                associatedTo = jsonObject.getString(KEYS.ASSOCIATEDTO);
                // For example, "chapters/one" is stored as "chapters/one/".
                if (!associatedTo.endsWith("/")) {
                    associatedTo += "/";
                }
            }

            if (jsonObject.has(KEYS.FORCE)) {
                force = jsonObject.getBoolean(KEYS.FORCE);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public String getAssociatedTo() {
        return associatedTo;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The framework uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<ResourceBundleModel> CREATOR = new Creator<ResourceBundleModel>() {
        @Override
        public ResourceBundleModel createFromParcel(Parcel in) {
            return new ResourceBundleModel(in);
        }

        @Override
        public ResourceBundleModel[] newArray(int size) {
            return new ResourceBundleModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(bundleUrl);
        dest.writeString(associatedTo);
        dest.writeBooleanArray(new boolean[]{force});
        dest.writeString(parentID);
        dest.writeString(id);
        dest.writeString(baseUrl);
        dest.writeString(path);
    }
}

/*
 * Describes one asset download (its id, state, asset type, destination, component type, message
 * and error code) and lets Android pass it through a Parcel. writeToParcel and the private Parcel
 * constructor must write and read the same fields in the same order. The enums travel as ordinals,
 * so reordering DownloadState or Type changes what a parcelled value turns into.
 */
package com.ec.zizera.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.download.DownloadState;

public class AssetDownloadEvent implements Parcelable {

    public enum Type {CONFIG, IMAGES, VIDEOS, ZIP, TRANSLATIONS}
    private String mDownloadID;
    private String mDestination;
    private String mComponentType;
    private String message;
    /**
     * A new event starts as INITIALISED with asset type IMAGES and error code 0 unless a
     * constructor or setter says otherwise.
     */
    private DownloadState mStatus = DownloadState.INITIALISED;
    private Type mAssetType = Type.IMAGES;
    private int errorCode = 0;

    public AssetDownloadEvent(String downloadId) {
        this.mDownloadID = downloadId;
    }

    public AssetDownloadEvent(String downloadId, DownloadState downloadState) {
        this.mDownloadID = downloadId;
        this.mStatus = downloadState;
    }


    public AssetDownloadEvent(String downloadId, DownloadState downloadState, String message) {
        this.mDownloadID = downloadId;
        this.mStatus = downloadState;
        this.message = message;
    }

    // Parcelling part
    private AssetDownloadEvent(Parcel in) {
        // Reads in the order writeToParcel wrote. The message is not in the parcel, so a rebuilt
        // event has a null message.
        mDownloadID = in.readString();
        // Turns the ordinal back into a constant: a status written as 2 comes back as
        // DownloadState.values()[2], and an ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        mStatus = DownloadState.values()[in.readInt()];
        mAssetType = Type.values()[in.readInt()];
        mDestination = in.readString();
        errorCode = in.readInt();
        mComponentType = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDownloadID);
        dest.writeInt(mStatus.ordinal());
        dest.writeInt(mAssetType.ordinal());
        dest.writeString(mDestination);
        dest.writeInt(errorCode);
        dest.writeString(mComponentType);
    }


    /**
     * Android looks up this static field to rebuild events from a Parcel.
     */
    public static final Parcelable.Creator<AssetDownloadEvent> CREATOR = new Parcelable.Creator<AssetDownloadEvent>() {
        public AssetDownloadEvent createFromParcel(Parcel in) {
            return new AssetDownloadEvent(in);
        }

        public AssetDownloadEvent[] newArray(int size) {
            return new AssetDownloadEvent[size];
        }
    };


    public String getDownloadID() {
        return mDownloadID;
    }

    public DownloadState getStatus() {
        return mStatus;
    }

    public void setStatus(DownloadState mStatus) {
        this.mStatus = mStatus;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public void setComponentType(String mComponentType) {
        this.mComponentType = mComponentType;
    }

    public Type getAssetType() {
        return mAssetType;
    }

    public void setAssetType(Type mAssetType) {
        this.mAssetType = mAssetType;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setDestination(String mDestination) {
        this.mDestination = mDestination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

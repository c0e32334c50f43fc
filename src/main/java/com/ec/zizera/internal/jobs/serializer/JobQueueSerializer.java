package com.ec.zizera.internal.jobs.serializer;

import android.os.Parcel;
import android.os.Parcelable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;

import java.io.IOException;

/**
 * Stores persistent jobs as Parcel bytes instead of Java serialization. Each job manager holds a
 * single job class, so one serializer is built per manager with that class's CREATOR.
 */
public class JobQueueSerializer implements SqliteJobQueue.JobSerializer {

    private final Parcelable.Creator<? extends Job> creator;

    public JobQueueSerializer(Parcelable.Creator<? extends Job> creator) {
        this.creator = creator;
    }

    /**
     * The job must implement Parcelable.
     */
    @Override
    public byte[] serialize(Object object) throws IOException {
        Parcel parcel = Parcel.obtain();
        try {
            ((Parcelable) object).writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Job> T deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return (T) creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

}

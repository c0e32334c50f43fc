/*
 * Copies selected fields from a JSON array file into an sqlite full-text table named "fts_" plus
 * the model, as a persisted background job. onRun reads the file at path and narrows each element
 * to the columns_to_index keys through getFilterData. It inserts each narrowed element, calling
 * delete and then create on that table before the first insert. The progress fields isTableCreated
 * and index_to_start go into the Parcel with the inputs, so the write order in writeToParcel must
 * match the read order in the Parcel constructor. Any throwable from onRun cancels the job without
 * a retry.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class extending the  {@link com.birbit.android.jobqueue.Job} class to index the table in sqlite
 */

public class ZizeraIndexDataJob extends Job implements Parcelable {

    String TAG = "ZizeraIndexDataJob";
    SearchDbHandler jsonDbHandler; //search db handler

    String model;
    JSONArray columns_to_index;
    String path; //file where data is stored

    /**
     * Negative means this job has not set up the table yet; onRun sets it to 0 after delete and
     * create, so later elements are only inserted.
     */
    byte isTableCreated = -1; // to check if the table is already in created state or not
    /**
     * Position in the data array of the next element to insert; onRun starts its loop here rather
     * than at 0.
     */
    int index_to_start = 0; //Row from where to start indexing

    /**
     * Reads fields in the exact order writeToParcel writes them: model, path, the column list as a
     * JSON string, index_to_start, isTableCreated.
     */
    ZizeraIndexDataJob(Parcel in)
    {
        super(new Params(1).persist());
        Logger.log(TAG + "Reading from sql db");
        try {
            model = in.readString();
            path = in.readString();
            columns_to_index = new JSONArray(in.readString());
            index_to_start = in.readInt();
            isTableCreated = in.readByte();
        } catch (JSONException e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeString(path);
        dest.writeString(columns_to_index.toString());
        dest.writeInt(index_to_start);
        dest.writeByte(isTableCreated);
    }

    public static final Parcelable.Creator<ZizeraIndexDataJob> CREATOR = new Parcelable.Creator<ZizeraIndexDataJob>() {
        public ZizeraIndexDataJob createFromParcel(Parcel in) {
            return new ZizeraIndexDataJob(in);
        }

        public ZizeraIndexDataJob[] newArray(int size) {
            return new ZizeraIndexDataJob[size];
        }
    };

    /**
     * Contructor function of the class
     * @param model
     * @param path
     * @param columns_to_index
     */
    public ZizeraIndexDataJob(String model, String path, JSONArray columns_to_index) {
        // Priority 1, and persist() keeps the job in the queue's store, which is why the class is
        // Parcelable.
        super(new Params(1).persist());
        this.model = model;
        this.path = path;

        this.columns_to_index = columns_to_index;
        isTableCreated = -1;
        index_to_start = 0;

    }


    @Override
    public void onAdded() {
    }


    @Override
    public void onRun() throws Throwable {
        // When the file is missing, the job only logs and returns normally, so nothing is indexed
        // and no retry is asked for.
        if(FileUtils.isExits(path)) {
            Logger.log("Search: started index job for model " + model);
            jsonDbHandler = Database.getSearchDbHandler();
            String data = FileUtils.readFile(path);
            JSONArray dataArray = new JSONArray(data);
            for (int i = index_to_start;i<dataArray.length();i++)
            {
                {
                    JSONObject singleElement = dataArray.getJSONObject(i);
                    // Runs once per job: the first element reaching this point supplies the
                    // filtered object passed to create, after any table of that name is deleted.
                    if(isTableCreated < 0)
                    {
                        // not created . Creating the table for the first time and deleting the old one. To avoid if there are any leftover.
                        jsonDbHandler.delete("fts_" + model);
                        jsonDbHandler.create("fts_" + model, getFilterData(singleElement));
                        isTableCreated = 0;
                    }
                    long id = jsonDbHandler.insert("fts_" + model, getFilterData(singleElement));
                    Logger.log("Insert id : " + id);
                }
                // Keeps index_to_start pointing at the first element not yet inserted.
                index_to_start = i + 1;
            }
            Logger.log("Search: indexing is completed " + model);
        }
        else
        {
            Logger.log("Data is not downloaded yet so not able to index.");
        }
    }

    /**
     * Builds a new object holding only the keys from columns_to_index that the element has; absent
     * keys are skipped, not set to null. E.g. columns ["title","body"] and {"title":"A","id":5}
     * give {"title":"A"}.
     */
    private JSONObject getFilterData(JSONObject originalJsonObject)throws Throwable
    {
        JSONObject returnData = new JSONObject();
        for (int i = 0; i<columns_to_index.length();i++)
        {
            String key = columns_to_index.getString(i);
            if (originalJsonObject.has(key))
            {
                returnData.put(key, originalJsonObject.get(key));
            }
        }
        return returnData;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Job has exceeded retry attempts or shouldReRunOnThrowable() has returned false.
    }

    /**
     * Returning CANCEL means a failed run is never retried; rows already inserted stay in the
     * table.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount,
                                                     int maxRunCount) {
        // An error occurred in onRun.
        return RetryConstraint.CANCEL;
    }
}

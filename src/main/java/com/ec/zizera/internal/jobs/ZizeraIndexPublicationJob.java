/*
 * Indexes one page JSON file of a publication into two sqlite full-text tables, fts_contentsearch
 * and fts_suggestions, in that publication's search database, as a persisted background job. onRun
 * takes the first element of the file's array and removes earlier rows for its page id from both
 * tables. It then inserts one row per entry of the element's content object and one per string of
 * its suggestion array. Each row has a keywords field holding the lowercase, uppercase and
 * accent-stripped forms of its text. Table flags and the sets of inserted ids and suggestions go
 * into the Parcel in the order the Parcel constructor reads them. A finished run posts a COMPLETED
 * PublicationIndexEvent, and cancellation, caused by any throwable, posts ERROR.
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
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.search.IndexState;
import com.ec.zizera.publications.PublicationIndexEvent;
import com.ec.zizera.util.FileUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class extending the  {@link com.birbit.android.jobqueue.Job} class to index the fts table in sqlite
 */

public class ZizeraIndexPublicationJob extends Job implements Parcelable {

    /**
     * Publication id; it selects the search database and is stored in every inserted row.
     */
    String pubId;
    SearchDbHandler searchDbHandler; //search db handler

    /**
     * Both flags start at -1 and are incremented to 0 after the matching create call, so each
     * table is set up at most once per job instance.
     */
    byte isContentTableCreated = -1; // to check if the table is already in created state or not for content search
    byte isSuggestionTableCreated = -1; // to check if the table is already in created state or not for autosuggestion

    private HashSet<String> suggestionIndexedSet;  // track the suggestions which are inserted in the db so that we don't add same in next run incase of failure
    private HashSet<String> idsIndexedSet;  // track the ids which are inserted in the db so that we don't add same in next run incase of failure

    String jsonFile;

    /**
     * Field names used both to read the page JSON and as column names in the rows built for the
     * two tables.
     */
    public interface KEYS
    {
        public static final String CONTENT = "content";
        public static final String SUGGETION = "suggestion";
        public static final String PAGEID = "pageid";
        public static final String PUBID = "publicationid";
        public static final String KEYWORDS = "keywords";
    }


    /**
     * Field order must match writeToParcel. The two sets may come back null, and onRun handles
     * that by creating empty ones.
     */
    ZizeraIndexPublicationJob(Parcel in)
    {
        super(new Params(1).persist());
        Logger.log("Reading from sql db");
        pubId = in.readString();
        jsonFile = in.readString();
        isContentTableCreated = in.readByte();
        isSuggestionTableCreated = in.readByte();
        idsIndexedSet = (HashSet<String>) in.readSerializable();
        suggestionIndexedSet = (HashSet<String>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pubId);
        dest.writeString(jsonFile);
        dest.writeByte(isContentTableCreated);
        dest.writeByte(isSuggestionTableCreated);
        dest.writeSerializable(idsIndexedSet);
        dest.writeSerializable(suggestionIndexedSet);
    }

    public static final Creator<ZizeraIndexPublicationJob> CREATOR = new Creator<ZizeraIndexPublicationJob>() {
        public ZizeraIndexPublicationJob createFromParcel(Parcel in) {
            return new ZizeraIndexPublicationJob(in);
        }

        public ZizeraIndexPublicationJob[] newArray(int size) {
            return new ZizeraIndexPublicationJob[size];
        }
    };

    /**
     * Contructor function of the class
     * @param pubId  unique id of the publication
     * @param jsonFile  json file path for particular page
     */
    public ZizeraIndexPublicationJob(String pubId, String jsonFile) {
        // Leaves both flags at -1 and both sets null, so the first run creates the tables and
        // starts with empty sets.
        super(new Params(1).persist());
        this.pubId = pubId;
        this.jsonFile = jsonFile;
    }


    @Override
    public void onAdded() {
        Logger.log("Search: Inside onAdded: " + jsonFile);
    }


    @Override
    public void onRun() throws Throwable {
        String data = FileUtils.readFile(jsonFile);
        Logger.log("Search: started indexing for file " + jsonFile);
        JSONArray dataArray = new JSONArray(data);
        // Only the first element is indexed. Its pageid is required: getString throws when it is
        // missing, and that cancels the job.
        JSONObject jsonObject = dataArray.getJSONObject(0);
        String pageId = jsonObject.getString(KEYS.PAGEID);
        // Builds the filter {"where":{"pageid":pageId}} used to remove this page's earlier rows.
        JSONObject where = new JSONObject();
        JSONObject filter = new JSONObject();
        try {
            where.put(KEYS.PAGEID, pageId);
            filter.put("where", where);
        } catch (JSONException e) {
        }

        // Each run clears this page's rows from both tables before any insert.
        searchDbHandler = Database.getSearchDbHandler("publications", pubId);
        // delete the previous data with same id if it exists
        searchDbHandler.remove("fts_contentsearch", filter);
        searchDbHandler.remove("fts_suggestions", filter);

        if (jsonObject.has(KEYS.CONTENT)) {
            JSONObject contentObject = jsonObject.getJSONObject(KEYS.CONTENT);
            // Each key of the content object becomes the row id, and its string value becomes the
            // indexed text.
            Iterator iterator = contentObject.keys();
            if (idsIndexedSet == null)
            {
                idsIndexedSet = new HashSet<>();
            }
            while (iterator.hasNext()) {
                //keys are different type of ids
                String key = (String) iterator.next();
                // Keys already in idsIndexedSet are skipped; a key enters the set only after
                // insert returns a positive id.
                if(!idsIndexedSet.contains(key))
                {
                    String value = contentObject.getString(key);
                    JSONObject object = new JSONObject();
                    object.put("id", key);
                    // stripped stays empty if stripAccents throws, which leaves the third keywords
                    // part blank.
                    String stripped = "";
                    try
                    {
                        stripped  = StringUtils.stripAccents(value);
                    }
                    catch (Exception e)
                    {}
                    // Keywords join three forms with " ## ", e.g. the value "Café" gives "café ##
                    // CAFÉ ## Cafe".
                    object.put(KEYS.KEYWORDS, String.format("%s ## %s ## %s",value.toLowerCase(),value.toUpperCase(),stripped));
                    object.put(KEYS.CONTENT, value);
                    object.put(KEYS.PAGEID, pageId);
                    object.put(KEYS.PUBID, pubId);
                    if (isContentTableCreated< 0)
                    {
                        //create table the first time if its not present
                        searchDbHandler.create("fts_contentsearch", object);
                        isContentTableCreated++;
                    }
                    if(searchDbHandler.insert("fts_contentsearch", object) > 0)
                    {
                        idsIndexedSet.add(key);
                    }
                }
            }
            Logger.log("Search: indexing of content completed for "+ jsonFile);
        }

        // Suggestions are plain strings, and the string itself is the dedupe key, so a repeated
        // string is skipped once an earlier copy was inserted with a positive id.
        if (jsonObject.has(KEYS.SUGGETION))
        {
            if (suggestionIndexedSet == null) {
                suggestionIndexedSet = new HashSet<>();
            }
            Logger.log("Search: starting indexing of suggestion "+ jsonFile);
            JSONArray suggestionArray = jsonObject.getJSONArray(KEYS.SUGGETION);
            for (int i = 0;i<suggestionArray.length();i++)
            {
                String value = suggestionArray.getString(i);
                if(!suggestionIndexedSet.contains(value))
                {
                    JSONObject object = new JSONObject();
                    // Unlike content rows, suggestion rows carry no id field.
                    object.put(KEYS.CONTENT, value);
                    String stripped = "";
                    try
                    {
                        stripped  = StringUtils.stripAccents(value);
                    }
                    catch (Exception e)
                    {}
                    object.put(KEYS.KEYWORDS, String.format("%s ## %s ## %s",value.toLowerCase(),value.toUpperCase(),stripped));
                    object.put(KEYS.PAGEID, pageId);
                    object.put(KEYS.PUBID, pubId);

                    // Table setup uses the first new suggestion row, which holds content,
                    // keywords, pageid and publicationid.
                    if(isSuggestionTableCreated < 0)
                    {
                        searchDbHandler.create("fts_suggestions", object);
                        isSuggestionTableCreated++;
                    }

                    if (searchDbHandler.insert("fts_suggestions", object) > 0)
                    {
                        suggestionIndexedSet.add(value);
                    }
                }
            }
        }

        // Posted after both sections, including when the page has neither a content nor a
        // suggestion field.
        AppEventDispatcher.notify(new PublicationIndexEvent(pubId, jsonFile, IndexState.COMPLETED));
    }

    /**
     * Reports ERROR with the same pubId and jsonFile pair that the COMPLETED event uses.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Job has exceeded retry attempts or shouldReRunOnThrowable() has returned false.
        AppEventDispatcher.notify(new PublicationIndexEvent(pubId, jsonFile, IndexState.ERROR));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount,
                                                     int maxRunCount) {
        // An error occurred in onRun.
        Logger.error(throwable);
        // Logs the failure, then CANCEL ends the job with no further run.
        return RetryConstraint.CANCEL;
    }
}

/*
 * Picks online or offline search for a model and queues background indexing jobs. Offline searches
 * read "fts_suggestions" for autocomplete and "fts_contentsearch" for every other model. Indexing
 * goes through ZizeraJobManager: model data is indexed by the fields the app manifest declares,
 * and publication pages are indexed per publication id.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.jobs.ZizeraIndexDataJob;
import com.ec.zizera.internal.jobs.ZizeraIndexPublicationJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.publications.PublicationPageIndexListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraSearchManager {


    public static ISearchBase getSearch(SearchMode mode, String model, JSONObject jsonObject) {
        ISearchBase search = null;
        // Only an online search uses jsonObject; offline searches ignore it.
        if (mode == SearchMode.ONLINE) {
            search = new OnlineSearch(model, jsonObject);
        } else {
            if (model != null && model.equalsIgnoreCase(FormatHelper.MODEL_NAME_AUTOCOMPLETE)) {
                search = new OfflineSearch(model, "fts_suggestions");
            } else {

                search = new OfflineSearch(model, "fts_contentsearch");
            }
        }

        return search;
    }

    public synchronized static void addToIndexedDB(String ModelName,String data ) {
        //Get indexing Field Of a Model if any field is defined
        if(ZizeraApplication.getAppManifest().getModels() != null && ZizeraApplication.getAppManifest().getModels().has(ModelName)) {
            try {
                Logger.log("Search: Adding data to indexed db " + ModelName);
                // A model entry without an "indexing_fields" array throws here; the error is
                // logged and nothing is queued.
                JSONArray indexingFieldArray =ZizeraApplication.getAppManifest().getModels().getJSONObject(ModelName).getJSONArray("indexing_fields");
                ZizeraJobManager.getJobManager("data_index_job").addJobInBackground(new ZizeraIndexDataJob(ModelName, data,indexingFieldArray));
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }


    public synchronized static void addToIndexDb(String modelName, String id, String data) {
        // The match is case-sensitive and modelName must be non-null; every other model is
        // ignored.
        if (modelName.equals("publications")) {
            Logger.log("Search: adding to job indexed db " + modelName + " , " + id + " , " + data);
            // The key, built from the id and the page-index type, selects both the listener and
            // the job manager, and the listener is cast to PublicationPageIndexListener. The
            // counter is raised before the job is queued, so the listener already counts a job
            // that may finish at once.
            String key = ZizeraJobManager.getJobID(id, ZizeraJobManager.JOBTYPE.PAGE_INDEX);
            ((PublicationPageIndexListener) ZizeraJobManager.getJobListener(key)).incrementIndexCounter();
            ZizeraJobManager.getJobManager(key).addJobInBackground(new ZizeraIndexPublicationJob(id, data));
        }
    }

}

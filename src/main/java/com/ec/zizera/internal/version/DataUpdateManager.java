/*
 * Checks server version numbers for a fixed set of data models against locally stored versions and
 * starts a download for each stale model. checkDataUpdates is the entry point. When no version
 * file exists yet, compareDataVersion only fetches the full version list and writes it to disk.
 * Otherwise it queries versions for MODELS_TO_UPDATE, records each stale model in mDataItems,
 * bumps dataDownloadCounter and starts its download, then merges the response into the version
 * file. The onUpdateEvent listener counts download results down and sets the final state when the
 * counter reaches zero. registerDefaultModels separately records versioned URLs for model files
 * already present in the data base directory.
 */
package com.ec.zizera.internal.version;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.Dictionary;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.OnDataUpdateEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.ui.services.RemoteObjectService;
import com.ec.zizera.ui.services.UpdateCallback;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.JSONFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateManager {
    /**
     * Public and mutable set of model names sent as the "model" filter of the version query;
     * onSuccess has a branch for each of these three names and skips any other model the server
     * returns.
     */
    public static Set<String> MODELS_TO_UPDATE = new HashSet<String>() {{
        add("region_settings");
        add("categories");
        add("notifications");
    }};

    /**
     * DATAVERSION_MODEL is the model name passed to the version API URL builders; VERSION is the
     * JSON key holding a model's version string.
     */
    public static final String DATAVERSION_MODEL = "versions", VERSION = "version";

    /**
     * Number of downloads still awaited in the current run. addDataItems increments it once per
     * new key, and the listener decrements it once per SUCCESS or FAILURE event; reaching zero or
     * below ends the run.
     */
    protected AtomicInteger dataDownloadCounter = new AtomicInteger(0);

    public static DataUpdateManager mDataUpdateManager;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot build two
     * managers.
     */
    public static synchronized DataUpdateManager getInstance() {
        if (mDataUpdateManager == null) {
            mDataUpdateManager = new DataUpdateManager();
        }
        return mDataUpdateManager;
    }

    /**
     * This class holds the data which are to be downloaded
     *
     */
    public static class ModelUpdate {
        /**
         * Fields not passed to a constructor keep their empty-string defaults, which equals and
         * hashCode rely on when comparing keys.
         */
        public ModelUpdate(String modelName) {
            this.model = modelName;
        }

        public ModelUpdate(String modelName, String locale) {
            this.locale = locale;
            this.model = modelName;
        }

        public ModelUpdate(String modelName, String locale, String region) {
            this.locale = locale;
            this.model = modelName;
            this.region = region;
        }

        public String getLocale() {
            return locale;
        }

        public String getModel() {
            return model;
        }

        public String getRegion() {
            return region;
        }

        /**
         * model has no default and is set by every constructor.
         */
        String locale = "", region = "", model;


        /**
         * Two updates are equal when model, locale and region all match, so
         * ModelUpdate("categories") built twice counts as one key in mDataItems.
         */
        @Override
        public boolean equals(Object obj) {
            ModelUpdate modelUpdate = (ModelUpdate) obj;
            return modelUpdate.getModel().equals(this.model) && modelUpdate.getLocale().equals(this.locale) &&
                    modelUpdate.getRegion().equals(this.region);
        }

        /**
         * Sums the three field hashes, so equal objects always get equal hash codes, matching
         * equals.
         */
        @Override
        public int hashCode() {
            return this.model.hashCode() + this.locale.hashCode() + this.region.hashCode();
        }
    }


    /**
     * checkDataUpdates moves the manager from READY_TO_RUN or ERROR to CHECKING_UPDATES; the REST
     * callbacks and the event listener move it back to READY_TO_RUN or ERROR.
     */
    public enum UPDATE_STATE {
        READY_TO_RUN, CHECKING_UPDATES, DOWNLOADING, UPDATING, ERROR, CANCELLED_BY_USER
    }

    public String mDataModelId;

    /**
     * Pending updates of the current run, mapped to the server version string; cleared at the
     * start of each accepted check.
     */
    private HashMap<ModelUpdate, String> mDataItems;

    private UPDATE_STATE state;

    /**
     * onUpdateEvent is a field initializer, so it is already set when the constructor body checks
     * and registers it with the dispatcher.
     */
    public DataUpdateManager() {
        mDataItems = new HashMap<>();
        state = UPDATE_STATE.READY_TO_RUN;

        //listen to the download completes
        if(!AppEventDispatcher.isListening(onUpdateEvent)) {
            AppEventDispatcher.listen(onUpdateEvent);
        }

        Logger.log("DUM_ State:" + state);
    }

    /**
     * A key that is already present is ignored and the counter is not incremented, so each
     * distinct key is counted once. For example, adding the same notifications/fr/region key twice
     * leaves the counter at 1.
     */
    public void addDataItems(ModelUpdate data, String version) {
        if (!mDataItems.containsKey(data)) {
            mDataItems.put(data, version);
            dataDownloadCounter.incrementAndGet();
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see and can change the pending set.
     */
    public HashMap<ModelUpdate, String> getDataItems() {
        return mDataItems;
    }


    /**
     * Returns silently when the app manifest file is missing, when the app state is not 10, or
     * when a check is already in progress. These guards run before the map is cleared, so an
     * active run is left untouched.
     */
    public void checkDataUpdates(String id) {
        mDataModelId = id;

        Logger.log("DUM_ State of data manager : " + getState() + " , " + AppManager.getAppState());

        if(!FileUtils.isExits(FileManager.getAppManifestFilePath())) {
            return;
        }

        if (AppManager.getAppState() != 10) return;

        if (getState() != UPDATE_STATE.READY_TO_RUN && getState() != UPDATE_STATE.ERROR) {
            return;
        }

        mDataItems.clear();
        setState(UPDATE_STATE.CHECKING_UPDATES);

        compareDataVersion();
    }

    /**
     * Builds a query of the form {"where":{"model":[...]}} with the names in set iteration order,
     * and requests versions for just those models.
     */
    private void compareDataVersion() {

        //update data
        JSONArray modelsArray = new JSONArray();
        for(String model : MODELS_TO_UPDATE) {
            modelsArray.put(model);
        }

        JSONObject whereObject = new JSONObject();
        // A JSONException here is ignored, and the request then goes out with whatever whereObject
        // already holds.
        try {
            JSONObject modelArrayObject = new JSONObject();
            modelArrayObject.put("model", modelsArray);
            whereObject.put("where", modelArrayObject);
        } catch (JSONException e) {
        }

        final String url = Settings.getDataNonCacheAPIURL(DATAVERSION_MODEL, new QueryParse(whereObject));
        Logger.log("DUM_ url = " + url);

        JSONFileUtils versionJsonFile = new JSONFileUtils(Settings.getAppDataFilePath());

        // The existence of the local version file chooses between comparing versions and a
        // first-time fetch of the full list.
        if(versionJsonFile.exist()) {

            ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    try {
                        // Each element needs "version" and "model". A missing key throws a
                        // JSONException caught outside the loop, which skips the remaining
                        // elements, but the save step below still runs.
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String version = jsonObject.getString(VERSION);
                            String model = jsonObject.getString("model");

                            //create dataversion objects
                            DataVersion dv = new DataVersion(model, version);
                            String url = null;
                            ModelUpdate data = null;

                            // The URL built here is what DataVersion compares against, so each
                            // model must map to the same URL that was used when its data was
                            // stored.
                            if (model.equals("categories")) {
                                url = Settings.getCategoriesURL(UserPreferences.getLocaleCode(false));
                                data = new ModelUpdate(model);
                            } else if (model.equals("region_settings")) {
                                url = Settings.getDataAPIURL(model);
                                data = new ModelUpdate(model);
                            } else if(model.equals("notifications")) {

                                // Notification entries must also carry "locales" and "region", or
                                // the JSONException ends the loop.
                                JSONArray jsonArray = jsonObject.getJSONArray("locales");

                                //region for notification
                                String region = jsonObject.getString("region");

                                // only the first visited locale is checked
                                for(int l = 0; l < jsonArray.length(); ++l) {
                                    // For example, with locales ["en","fr"] where only "fr" has
                                    // been visited, the query filters on locales "fr" and the key
                                    // becomes (notifications, fr, region). If no locale is
                                    // visited, url stays null and the model is skipped.
                                    String loc = jsonArray.getString(l);
                                    if(UserPreferences.isVisited(loc)) {
                                        JSONObject jObj = new JSONObject();
                                        jObj.put("locales", loc);

                                        JSONObject whereObj = new JSONObject();
                                        whereObj.put("where", jObj);

                                        url = Settings.getDataAPIURL(model, region, new QueryParse(whereObj));
                                        data = new ModelUpdate(model, loc, region);
                                        break;
                                    }
                                }

                                if(url == null) continue;
                            } else {
                                continue;
                            }

                            try {
                                //compare version
                                if (dv.isOld(url)) {
                                    Logger.log("DUM_ is old " + model);

                                    //add to list of data to be updated
                                    addDataItems(data, version);
                                    remoteProviderDownload(model, version, model.equals("notifications") ? data.getRegion() : null);
                                }
                                else {
                                    Logger.log("DUM_ is fresh " + model);
                                }
                            } catch (ZException e) {
                                Logger.error(e);
                            }
                        }

                    } catch (JSONException e) {
                        Logger.error(e);
                    }

                    // Saves the whole response, not only the stale models, whenever the pending
                    // map is non-empty. The map holds only items added by this run.
                    if(getDataItems().size() > 0) {
                         // State stays CHECKING_UPDATES here until the listener has counted down
                         // every started download.
                         saveDataVersion(response);
                    } else {
                         setState(UPDATE_STATE.READY_TO_RUN);
                    }
                }

                // ERROR allows the next checkDataUpdates call to start a new run.
                @Override
                public void onError(int errorCode, String reason) {
                    setState(UPDATE_STATE.ERROR);
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        }
        else
        {
            // First-run branch: fetches every model's version with no filter and writes the
            // response as version.json. No downloads start, so stale data is only found by a later
            // check.
            String versionURL = Settings.getDataNonCacheAPIURL(DataUpdateManager.DATAVERSION_MODEL);

            ZizeraRestManager.getRestManager().get(versionURL, new ZRestCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    //save file
                    FileUtils.writeFile(response, Settings.getDataBasePath(), "version.json");
                    setState(UPDATE_STATE.READY_TO_RUN);
                }

                @Override
                public void onError(int errorCode, String reason) {
                    setState(UPDATE_STATE.ERROR);
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });

        }
    }

    /**
     * this registers version numbers of default models to which is packaged with the application
     * eliminates duplicate downloading of data
     *
     */
    public void registerDefaultModels() {
        Logger.log("DUM_ inside registering default models");
        JSONFileUtils versionJsonFile = new JSONFileUtils(Settings.getAppDataFilePath());

        Logger.log("DUM_ registering default models");

        File dataBaseDir = new File(Settings.getDataBasePath());
        List<String> defaultFiles = null;
        if (dataBaseDir.exists()) {
            // Excludes "categories", so that model is never registered here.
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return !name.equals("categories");
                }
            };

            defaultFiles = Arrays.asList(dataBaseDir.list(filter));
        }

        // Does nothing when the version file is missing or the directory is absent or empty.
        if (versionJsonFile.exist() && defaultFiles != null && defaultFiles.size() > 0) {
            try {
                JSONArray array = versionJsonFile.query(null);
                Logger.log("DUM_ data from version " + array);

                for (int i = 0; i < array.length(); ++i) {
                    String model = array.getJSONObject(i).getString("model");

                    if (defaultFiles.contains(model)) {
                        String url = "";
                        // The "locales" model is requested sorted by name, so its URL must carry
                        // the same query here for the registered URL to match.
                        if (model.equals("locales")) {
                            JSONObject object = new JSONObject();
                            object.put("sort_by", "name");
                            url = Settings.getDataAPIURL(model, new QueryParse(object));
                        } else {
                            url = Settings.getDataAPIURL(model);
                        }

                        String version = array.getJSONObject(i).getString("version");

                        DataVersion dv = new DataVersion(model, version);


                        // The same versioned URL is used for registration and for the saved file
                        // info, so both records agree.
                        String urlWithVersion = dv.getUrlWithVersion(url);
                        Logger.log("DUM_ REgister default model " + urlWithVersion);

                        //register model
                        dv.register(urlWithVersion);

                        String modelConfigPath = FileManager.getModelConfigPath(model);
                        DataVersion.saveFileInfo(modelConfigPath, urlWithVersion);

                    }
                }
            } catch (JSONException | ZException e) {
            }

        }
    }

    public UPDATE_STATE getState() {
        return state;
    }

    /**
     * No transition check is made; any state may replace any other.
     */
    public void setState(UPDATE_STATE state) {
        if (state == UPDATE_STATE.ERROR) {
            Logger.log("DUM_ State of data update manager set to error");
        }
        this.state = state;
    }

    /**
     * Called with the version string as versionedURL and with the region, or null, as url. A new
     * UpdateCallback is created for every download.
     */
    private void remoteProviderDownload(String type, String versionedURL, String url) {
        RemoteObjectService remObjectService = new RemoteObjectService(type, url);
        remObjectService.update(type, versionedURL, new UpdateCallback());
    }


    /**
     * Merges the version response into version.json, replacing entries with the same id
     * and appending new ones.
     */
    public synchronized void saveDataVersion(String response) {
        // Synchronized so that two merges cannot read and rewrite the file at the same time.
        Logger.log("DUM_ saving data version response " + response);
        if (response != null) {
            try {
                JSONArray res = new JSONArray(response);

                try {
                    String data = FileUtils.readFile(Settings.getAppDataFilePath());
                    // old is only searched. merge is a second parse of the same text that gets
                    // edited; in-place replacement keeps its indexes aligned with old, and appends
                    // go after them.
                    JSONArray old = new JSONArray(data);

                    JSONArray merge = new JSONArray(data);

                    for (int i = 0; i < res.length(); ++i) {
                        JSONObject resObject = res.getJSONObject(i);
                        // Every entry in both arrays needs an "id". A missing one throws a
                        // JSONException and nothing is written.
                        String id = resObject.getString("id");

                        // isExist stays true when no stored entry has the same id, and then the
                        // entry is appended. For example, old [{id:1},{id:2}] merged with
                        // [{id:2,...},{id:3}] gives [{id:1},{id:2,...},{id:3}].
                        boolean isExist = true;
                        for (int j = 0; j < old.length(); ++j) {
                            JSONObject oldObject = old.getJSONObject(j);
                            String oldId = oldObject.getString("id");
                            if (id.equals(oldId)) {
                                Logger.log("DUM_ modify json at " + j + " , " + resObject);
                                merge.put(j, resObject);
                                isExist = false;
                                break;
                            }
                        }

                        if (isExist) {
                            merge.put(resObject);
                        }
                    }

                    Logger.log("DUM_ saving data to " + merge);
                    FileUtils.writeFile(merge.toString(), Settings.getDataBasePath(), "version.json");
                } catch (ZFileCorruptedException e) {
                    Logger.error("DUM_ error while saving the response");
                }
            } catch (JSONException e) {
                Logger.error("DUM_ error while saving the response " + e);
            }
        }
    }

    //listeners

    BackgroundEventListener<OnDataUpdateEvent> onUpdateEvent = new BackgroundEventListener<OnDataUpdateEvent>(OnDataUpdateEvent.class) {
        // Events with any other status are ignored and do not touch the counter. The final state
        // comes from whichever event brings the counter to zero, so a run whose last event
        // succeeds ends READY_TO_RUN even if earlier ones failed.
        @Override
        public void process(OnDataUpdateEvent o) {

            if(o.getStatus() == EventStatus.SUCCESS) {
                if(dataDownloadCounter.decrementAndGet() <= 0) {
                    setState(UPDATE_STATE.READY_TO_RUN);

                    //now update dictionaries
                    Dictionary.getInstance(UserPreferences.getLocaleCode(true)).updateAll(UserPreferences.getLocaleCode(true));

                    Logger.log("DUM_ ========== ALL DATA MODELS UPDATED ===============");
                }
            }
            else if(o.getStatus() == EventStatus.FAILURE) {
                Logger.log("DUM_ data model "+o.getDataModel()+ " not updated");
                if(dataDownloadCounter.decrementAndGet() <= 0) {
                    setState(UPDATE_STATE.ERROR);

                    Logger.log("DUM_ ========== ALL DATA MODELS UPDATED WITH ERROR ===============");
                }
            }
        }
    };
}

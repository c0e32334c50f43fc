/*
 * Resolves the data version of a named model and stamps it on request URLs as a "dv" query
 * parameter, and tracks which versioned URLs have already been fetched. A version is looked up in
 * the local app data file by model, locale and region, then checked against the remote "versions"
 * service, whose reply is passed to DataUpdateManager when it differs. isOld compares the
 * versioned URL with those recorded by register in a preference store, so any version change makes
 * a URL read as old again. Static helpers map file names to unversioned URLs and keep per-URL ETag
 * versions in the database.
 */
package com.ec.zizera.internal.version;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.db.DataVersionModel;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.JSONFileUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataVersion {

    /**
     * Preference store whose keys are versioned URLs recorded by register; the stored values are
     * empty and only key presence is checked.
     */
    private static final String URL_VERSION = "_prefs_url_version_cache";
    /**
     * Preference store mapping a file name to its URL with the version parameter removed.
     */
    private static final String URL_FILE_MAP = "_prefs_url_file_map";
    /**
     * Query parameter name that carries the version in every URL built by formatUrlWithVersion.
     */
    public static final String DATA_VERSION = "dv";
    public static final String DEFAULT_MODEL_VERSION = "0.0.0";
    public static final String VERSION = "version";
    public static final String CLASSIFICATION = "classification";

    /**
     * version stays null until a lookup resolves it, unless the two-argument constructor sets it,
     * in which case no lookup is ever made.
     */
    String model, locale, region, version;
    /**
     * The field, not the initModelVersion parameter of the same name, decides whether failures
     * throw and whether a local version may be used without the remote check.
     */
    boolean requireUpdated;
    /**
     * Local app data entry that matched model, locale and region; null when none matched.
     */
    JSONObject oldModel = null;
    /**
     * Set by save only when the remote reply holds exactly one entry.
     */
    JSONObject newModel = null;

    public DataVersion(String model) {
        this.model = model;
        this.locale = UserPreferences.getLocaleCode(false);
        this.region = UserPreferences.getRegionCode();
    }
    public DataVersion(String model, String version) {
        this.model = model;
        this.version = version;
        this.locale = UserPreferences.getLocaleCode(false);
        this.region = UserPreferences.getRegionCode();
    }

    /**
     * The region argument, when non-null, overrides both the user preference and any region found
     * in the query.
     */
    public DataVersion(String model, JSONObject query, String region, boolean requireUpdated) {
        this.model = model;
        this.requireUpdated = requireUpdated;
        this.locale = UserPreferences.getLocaleCode(false);
        this.region = UserPreferences.getRegionCode();
        setLocaleRegionFromQuery(query, region);
    }

    /**
     * Nulls are still checked at run time because the annotations are not enforced; the URL is
     * stored without its version so the mapping survives version changes.
     */
    public static void saveFileInfo(@NonNull String file, @NonNull String url) {
        if(file == null || url == null) return;
        // Constructing the preferences selects the store used by the static accessors
        ZizeraPreferences mPref = new ZizeraPreferences(URL_FILE_MAP, Context.MODE_PRIVATE);
        String fileUrl = getUrlWithoutVersion(url);
        ZizeraPreferences.put(file, fileUrl);
    }

    public static String getUrlFromFile(@NonNull String file) {
        ZizeraPreferences mPref = new ZizeraPreferences(URL_FILE_MAP, Context.MODE_PRIVATE);
        if(file == null) return "";
        return ZizeraPreferences.get(file, "");
    }

    /**
     * Cuts at the first "&dv", else at "?dv", dropping everything after it; "a/b?x=1&dv=2.0" gives
     * "a/b?x=1" and "a?dv=1&y=2" gives "a". url must be non-null.
     */
    public static String getUrlWithoutVersion(String url) {
        if (url.contains("&" + DATA_VERSION) || url.contains("?" + DATA_VERSION)) {
            // indexOf returns -1 when only the "?dv" form is present, which selects the second cut
            // position.
            int index = url.indexOf("&" + DATA_VERSION);
            url = url.substring(0, index > 0 ? index : url.indexOf("?" + DATA_VERSION));
        }
        return url;
    }

    /**
     * Returns true when the URL stamped with the current version was never registered; resolving
     * the version may go to the network and throws ZException when no version can be found.
     */
    public boolean isOld(String url) throws ZException {
        url = getUrlWithVersion(url, false);
        if (url == null)
            throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());

        ZizeraPreferences mPref = new ZizeraPreferences(URL_VERSION, Context.MODE_PRIVATE);
        return !ZizeraPreferences.contains(ZizeraApplication.getContext(), url);
    }

    /**
     * Same check as the blocking form, but the version lookup runs through the rest manager and
     * the result is delivered as a Boolean to callBack.
     */
    public void isOld(String url, final IServiceCallBack callBack) {
        getUrlWithVersion(url, new IServiceCallBack() {
            @Override
            public void setData(Object data) {
                Logger.log("Object_ sending response for getURLVersion " + data);
                // The URL_VERSION store must be selected again here, since other calls may have
                // switched to the file map store in the meantime.
                ZizeraPreferences mPref = new ZizeraPreferences(URL_VERSION, Context.MODE_PRIVATE);
                callBack.setData(!ZizeraPreferences.contains(ZizeraApplication.getContext(), data.toString()));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callBack.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * The parameter is passed on to initModelVersion, where it only controls whether the remote
     * versions service is queried; ZException follows when no version results.
     */
    public String getUrlWithVersion(String url, boolean requireUpdated) throws ZException {
        if (version == null)
            initModelVersion(requireUpdated);
        if (version == null)
            throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
        return formatUrlWithVersion(url, version);
    }

    public String getUrlWithVersion(String url) throws ZException {
        if (version == null)
            initModelVersion(false);
        if (version == null)
            throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
        return formatUrlWithVersion(url, version);
    }

    /**
     * The data passed to the inner callback is ignored; the URL is built from the version field,
     * which initModelVersion has set by then.
     */
    public void getUrlWithVersion(final String url, final IServiceCallBack callBack) {
        Logger.log("Object_ inside getUrlWithVersion");
        if (version == null)
            initModelVersion(new IServiceCallBack() {
                @Override
                public void setData(Object data) {
                    Logger.log("Object_ inside getUrlWithVersion 222 " + data);
                    callBack.setData(formatUrlWithVersion(url, version));
                }
                @Override
                public void onError(int errorCode, String errorMessage) {
                    callBack.onError(errorCode, errorMessage);
                }
            });
        else
            callBack.setData(formatUrlWithVersion(url, version));
    }

    /**
     * Records a versioned URL as fetched; after "api/items?dv=1.0.0" is registered, isOld stays
     * false for it until the version becomes, say, 1.1.0, which produces a new unregistered URL.
     */
    public void register(String serviceUrl) {
        Logger.log("Object_ registering url " + serviceUrl);
        ZizeraPreferences mPref = new ZizeraPreferences(URL_VERSION, Context.MODE_PRIVATE);
        ZizeraPreferences.put(serviceUrl, "");
    }

    /**
     * Finds the first local entry for the model whose locale and region fit, then may query the
     * remote service and let save replace version. When the requireUpdated field is true, version
     * starts null and is only filled by save.
     */
    public void initModelVersion(boolean requireUpdated) throws ZException {
        if (!this.requireUpdated)
            version = DEFAULT_MODEL_VERSION;
        // Without the app data file nothing else runs, leaving version at the default or, with the
        // field set, null so callers throw.
        JSONFileUtils versionFile = new JSONFileUtils(Settings.getAppDataFilePath());
        if (versionFile.exist()) {
            JSONObject queryParams = new JSONObject();
            JSONObject whereParams = new JSONObject();
            try {
                whereParams.put("model", model);
                queryParams.put("where", whereParams);
                // The query returns only entries whose model matches; an empty result skips the
                // remote query entirely.
                JSONArray array = versionFile.query(queryParams);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            // True when the entry has no locale restriction or matches the current locale
                            boolean localeMatched = true;
                            // Every locale or region key met while scanning is also added to
                            // whereParams, which is sent later as the filter of the remote
                            // versions query, even for entries that did not match.
                            if (object.has("locale")) {
                                String localeCheck = object.getString("locale");
                                whereParams.put("locale", locale);
                                if (locale.equals(localeCheck))
                                    oldModel = object;
                                else
                                    localeMatched = false;
                            } else if (object.has("locales")) {
                                JSONArray locales = object.getJSONArray("locales");
                                whereParams.put("locales", locale);
                                localeMatched = false;
                                for (int j = 0; j < locales.length(); j++) {
                                    String locale = locales.getString(j);
                                    if (this.locale.equals(locale)) {
                                        oldModel = object;
                                        localeMatched = true;
                                        break;
                                    }
                                }
                            }
                            // A region key overrides the locale result: oldModel is cleared and
                            // restored only when both locale and region match; "regions" matches
                            // when any listed value equals the region.
                            if(object.has("region")) {
                                oldModel = null;
                                whereParams.put("region", region);
                                if (localeMatched) {
                                    String regionCheck = object.getString("region");
                                    if (region.equals(regionCheck))
                                        oldModel = object;
                                }
                            } else if (object.has("regions")) {
                                oldModel = null;
                                whereParams.put("regions", region);
                                if (localeMatched) {
                                    JSONArray regions = object.getJSONArray("regions");
                                    for (int j = 0; j < regions.length(); j++) {
                                        String region = regions.getString(j);
                                        if (this.region.equals(region)) {
                                            oldModel = object;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // An entry with no region keys is taken here whatever
                                // localeMatched says.
                                oldModel = object;
                            }
                            // The first accepted entry ends the scan; its version is adopted only
                            // when the field does not demand a remote check.
                            if (oldModel != null) {
                                if (!this.requireUpdated)
                                    version = oldModel.getString(VERSION);
                                break;
                            }
                        } catch (JSONException e) {

                        }
                    }
                    // The remote service is skipped only when the parameter is true and a
                    // non-default local version was found.
                    if (!requireUpdated || version == null || version.equals(DEFAULT_MODEL_VERSION)) {
                        queryParams.put("where", whereParams);
                        QueryParse parse = new QueryParse(queryParams);
                        String url = Settings.getDataNonCacheAPIURL("versions", parse);
                        // A URL containing the text "null" is not requested, and version keeps
                        // whatever the local scan gave.
                        if (!url.contains("null")) {
                            Network network = NetworkFactory.getNetwork();
                            try {
                                Network.HttpResponse response = network.getResponseFromUrl(url, null, null);
                                // An empty response is an error only when the field requireUpdated
                                // is set; otherwise the local or default version stands.
                                if (response.getResponse() != null)
                                    save(response.getResponse().toString());
                                else if(this.requireUpdated)
                                    throw new ZException(response.getErrorCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // With the field unset, network failures are swallowed and the
                                // current version is kept.
                                if(this.requireUpdated)
                                    throw new ZException(ZError.getHttpResponseByException(e).getErrorCode());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException from building the query or reading the file reaches here; it is
                // rethrown only when the field is set.
                if(this.requireUpdated)
                    throw new ZException(ZError.getHttpResponseByException(e).getErrorCode());
            }
        }
    }

    /**
     * Callback form of the lookup: version always starts at the default, ignoring the field, and
     * the remote service is queried after any local hit.
     */
    public void initModelVersion(final IServiceCallBack callBack) {
        version = DEFAULT_MODEL_VERSION;
        JSONFileUtils versionFile = new JSONFileUtils(Settings.getAppDataFilePath());
        if (versionFile.exist()) {
            JSONObject queryParams = new JSONObject();
            JSONObject whereParams = new JSONObject();
            try {
                whereParams.put("model", model);
                queryParams.put("where", whereParams);
                JSONArray array = versionFile.query(queryParams);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            // True when the entry has no locale restriction or matches the current locale
                            boolean localeMatched = true;
                            if (object.has("locale")) {
                                String localeCheck = object.getString("locale");
                                whereParams.put("locale", locale);
                                if (locale.equals(localeCheck))
                                    oldModel = object;
                                else
                                    localeMatched = false;
                            } else if (object.has("locales")) {
                                JSONArray locales = object.getJSONArray("locales");
                                whereParams.put("locales", locale);
                                localeMatched = false;
                                for (int j = 0; j < locales.length(); j++) {
                                    String locale = locales.getString(j);
                                    if (this.locale.equals(locale)) {
                                        oldModel = object;
                                        localeMatched = true;
                                        break;
                                    }
                                }
                            }
                            if(object.has("region")) {
                                oldModel = null;
                                whereParams.put("region", region);
                                if (localeMatched) {
                                    String regionCheck = object.getString("region");
                                    if (region.equals(regionCheck))
                                        oldModel = object;
                                }
                            } else if (object.has("regions")) {
                                oldModel = null;
                                whereParams.put("regions", region);
                                if (localeMatched) {
                                    JSONArray regions = object.getJSONArray("regions");
                                    for (int j = 0; j < regions.length(); j++) {
                                        String region = regions.getString(j);
                                        if (this.region.equals(region)) {
                                            oldModel = object;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                oldModel = object;
                            }
                            // A local hit is reported at once when the field is unset; the later
                            // remote reply then only updates the stored data and the version
                            // field, without calling back again.
                            if (oldModel != null) {
                                version = oldModel.getString(VERSION);
                                if(!this.requireUpdated)
                                    callBack.setData(version);
                                break;
                            }
                        } catch (JSONException e) {

                        }
                    }

                    // whereParams now carries the locale and region keys collected during the
                    // scan, so the remote query is filtered by them.
                    queryParams.put("where", whereParams);
                    QueryParse parse = new QueryParse(queryParams);
                    String url = Settings.getDataNonCacheAPIURL("versions", parse);
                    if (!url.contains("null")) {
                        ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.log("DataVersion_ got response for version...");
                                save(response);
                                // Called back here only if nothing was reported earlier, that is,
                                // when no local entry matched or the field requires the remote
                                // result.
                                if (oldModel == null || requireUpdated)
                                    callBack.setData(version);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (oldModel == null || requireUpdated)
                                    callBack.setData(version);
                            }

                            @Override
                            public Class<?> getReturnType() {
                                return String.class;
                            }
                        });
                    }
                } else {
                    // No local entries for the model: the default version is reported and no
                    // remote query is made.
                    callBack.setData(version);
                }
            } catch (JSONException e) {
                if (oldModel == null || requireUpdated)
                    callBack.setData(version);
            }
        } else {
            // Without the app data file the default version is reported.
            callBack.setData(version);
        }
    }

    /**
     * Applies a remote versions reply: a single entry replaces the version when it differs from
     * the local one, and several entries are narrowed to the one matching both locale and region.
     * Unparseable replies and entries lacking the needed keys are ignored.
     */
    private void save(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            Logger.log("DataVersion_ savig response " + jsonArray.length()+" model = "+model);
            int size = jsonArray.length();
            // For example, local "1.0.0" and remote "1.1.0" hand the reply to DataUpdateManager
            // and set version to "1.1.0"; equal versions leave both unchanged.
            if (size == 1) {
                newModel = jsonArray.getJSONObject(0);
                String newversion = newModel.getString(VERSION);
                if(oldModel != null)
                    version = oldModel.getString(VERSION);
                Logger.log("DataVersion_ savig response "+version+" , "+newversion);
                // With no local entry the reply is always saved, even if version is null, because
                // the null check short-circuits first.
                if(oldModel == null || !version.equals(newversion)){
                    Logger.log("DataVersion_ oldversion = "+version+" , newversion = "+newversion);
                    new DataUpdateManager().saveDataVersion(response);
                    version = newversion;
                }
            }else if(jsonArray.length() > 1){
                Logger.log("DataVersion_ savig response "+jsonArray.length());
                JSONArray multiversionjsonArray = new JSONArray();
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject dataObject = jsonArray.getJSONObject(i);
                    // getString throws when an entry lacks locale or region, which abandons the
                    // whole reply through the outer catch.
                    String localestr = dataObject.getString("locale");
                    String regionstr = dataObject.getString("region");
                    if(localestr.equals(locale) && regionstr.equals(region)){
                        version = dataObject.getString(VERSION);
                        multiversionjsonArray.put(dataObject);
                        break;
                    }
                }
                if(multiversionjsonArray.length() > 0){
                    // Only the matching entry is saved, wrapped in a one-element array so the
                    // saved form matches the single-entry case.
                    new DataUpdateManager().saveDataVersion(multiversionjsonArray.toString());
                }else{
                    // No matching entry and no local one: the default version is used; with a
                    // local entry the current version is kept.
                    if(oldModel == null)
                        version = DEFAULT_MODEL_VERSION;
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * "api/items" with "1.2.0" gives "api/items?dv=1.2.0"; "api/items?x=1" gives
     * "api/items?x=1&dv=1.2.0".
     */
    private String formatUrlWithVersion(String url, String version) {
        if (!url.contains("?") && !url.contains("&"))
            return String.format("%s?%s=%s", url, DATA_VERSION, version);
        else return String.format("%s&%s=%s", url, DATA_VERSION, version);
    }

    /**
     * Reads overrides from the query's "where" object: locale comes from "locale", else "locales",
     * else classification, and region from "region", else "regions". A bad value leaves the
     * earlier preference value in place.
     */
    private void setLocaleRegionFromQuery(JSONObject query, String region) {
        if (query != null && query.has("where")) {
            JSONObject whereParams = null;
            try {
                whereParams = query.getJSONObject("where");
                if (whereParams.has("locale")) {
                    try {
                        locale = whereParams.getString("locale");
                    } catch (JSONException e) {
                    }
                }else if (whereParams.has("locales")) {
                    try {
                        locale = whereParams.getString("locales");
                    } catch (JSONException e) {
                    }
                }
                else if (whereParams.has(CLASSIFICATION)) {
                    try {
                        locale = whereParams.getString(CLASSIFICATION);
                    } catch (JSONException e) {
                    }
                }
                if(whereParams.has("region")){
                    this.region = whereParams.getString("region");
                }else if(whereParams.has("regions")){
                    this.region = whereParams.getString("regions");
                }
            } catch (JSONException e) {

            }
        }
        // Applied last so an explicit region wins over the query.
        if(region != null)
            this.region = region;
    }

    /**
     * Builds conditional request headers for a URL from its stored DataVersionModel; any failure
     * yields an empty map.
     */
    public static HashMap<String, String> getETagHeader(String mUrl, String appFilePath) {
        HashMap<String, String> headers = new HashMap<>();
        try {
            DataVersionModel zModel = (DataVersionModel) Database.getZDbHandler().getObject(new DataVersionModel(mUrl));
            if (zModel != null) {
                // The If-None-Match header is sent only when a non-empty stored version exists and
                // the local file is present, so a not-modified reply always has a local copy to
                // use.
                if (appFilePath != null && zModel.getVersion() != null && !zModel.getVersion().equalsIgnoreCase("") && FileUtils.isExits(appFilePath)) {
                    headers.put("If-None-Match", zModel.getVersion());
                }
            }
        } catch (Exception e) {
        }
        return headers;
    }

    /**
     * Inserts or updates the DataVersionModel keyed by the URL; an empty version leaves the
     * database untouched, and errors are only logged.
     */
    public static void saveDataVersion(String version, String mUrl, String type, String localPath) {
        try {

            /*to check if not empty*/
            if(version != null && !version.equals("")) {
                DataVersionModel zModel = new DataVersionModel(mUrl);
                zModel.setId(mUrl);
                zModel.setVersion(version);
                zModel.setUrl(mUrl);
                if (type != null && !type.equalsIgnoreCase(""))
                    zModel.setType(type);
                // Settings.serverDate must be non-null here, or the exception is caught and
                // nothing is saved.
                if (!Settings.serverDate.equals("")) {
                    zModel.setLastUpdated(Settings.serverDate);
                }
                if (localPath != null && !localPath.equalsIgnoreCase("")) {
                    zModel.setLocalPath(localPath);
                }
                // Picks insert or update so the same URL never produces a second record.
                if (!Database.getZDbHandler().isExist(zModel)) {
                    Database.getZDbHandler().insert(zModel);
                } else {
                    Database.getZDbHandler().update(zModel);
                }
            }
        } catch (Exception e) {
            Logger.log("DataVersion_ Exception:" + e);
        }
    }
}

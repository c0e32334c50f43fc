/*
 * Holds app-wide configuration in public static fields and builds the remote URLs and local file
 * paths that other classes use. Remote URLs are built from AppConfig bases: CDN_BASE_URL for
 * cached data API calls, and BASE_URL for manifest, notification, admin, non-cached API and
 * resource-server calls. Local paths are built from FileManager's internal and external repository
 * roots, with the page, widget, locale and theme trees kept under the internal root and data,
 * assets and page images under the external one. A few values are read from stored preferences
 * once and then kept in static fields, so later reads skip storage until a setter replaces them.
 * getRepositoryPackageStatus and isFreshInstall probe assets and files and leave their results in
 * static fields that other code reads afterwards.
 */
package com.ec.zizera.internal.configuration;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ZRepositoryException;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationReceiver;
import com.ec.zizera.ui.ZizeraWebView;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through static members; the nested interfaces group string keys, event names and file
 * names as constants.
 */
public final class Settings {
	public static  String appHomePageID;
	public static  String appHomeFragment;
	public static  String mChangeSetServiceUrl;

	public static final CharSequence[] SERVERS = new CharSequence[]{"ZIZERA","Review","Staging","Babycorn","QA"};
    public static JSONObject mJsonChangeSetObject;
	public static boolean canShowServerChooser = false;
	/**
	 * Preference key under which the chosen server name is stored; getConfigFilePath reads the
	 * name through it.
	 */
	public static String KEY_DEFAULT_SERVER = "KEY_ZIZERA_CONFIG_JSON";
	/**
	 * Cache of the server name read by getConfigFilePath; null means it has not been read yet, or
	 * the preference gave null.
	 */
	public static String defaultServer = null;
	/**
	 * A nullable Boolean so that null can mean "not yet computed"; isFreshInstall() fills it on
	 * its first call and keeps it after that.
	 */
	public static Boolean isFreshInstall;
	public static boolean allowRestrictedDevices = false;
	public static boolean localeRestrictToDefault = false;
	public static boolean showNetworkToast = false;
	public static boolean isAppMobileOrientation = true;
	public static boolean isAppTabOrientation = true;
	public static String appState;
	public static boolean isAppStateToastShown =false;
	public static String appMode;
	public static String appVersion = "1.0.0";
	/**
	 * Set by getRepositoryPackageStatus to a text equal to Constants.WITHOUT_REPO or
	 * Constants.WITH_REPO.
	 */
	public static String checkRepository;
	public static boolean isScanAvailable = false;
	public static int bootstrap_bgcolor = Color.WHITE;
	/**
	 * This flag and the availability flags below start false, and getRepositoryPackageStatus only
	 * ever sets them to true, never back to false.
	 */
	public static Boolean isPagesAvailable=false;
	public static Boolean isEntryAppLaunch;
	public static Boolean isWidgetsAvailable = false;
	public static Boolean isAppAvailable=false;
	public static Boolean isResourcesAvailable=false;
	public static Boolean zizeraAppVersion=false;
	public static Boolean widgetVersion=false;
	public static Boolean pageVersion=false;
	/**
	 * In-memory copy of the server date; when it is null, getServerDate falls back to the stored
	 * "serverDate" preference, the same key as Constants._PREFS_KEY_SERVER_DATE.
	 */
	public static String serverDate;
	public static boolean SHOW_UPDATE = true;
	public static String API_KEY="YOUR_API_KEY";
	public static String APP_ID = "1";
	public static String CLIENT_NAME = "zizera_team_ec_is";
	public static Boolean isJasmineTestBuild = false;
	public static String chinaCountryCode="CN";
	public static String chinaCountryName="China";
	/**
	 * A public, mutable list that the static block below fills once, when the class loads.
	 */
	public static ArrayList<String>disabledNetworks_China =new ArrayList<>();

	static{
		disabledNetworks_China.addAll(Arrays.asList(
				"PINTEREST",
				"FACEBOOK",
				"INSTAGRAM",
				"GOOGLEPLUS",
				"TWITTER"
		));
	}

	public static String TAG_VIDEO360 = "video360";
	public static int VIDEO360_MINSDK = 19;
	public static boolean useCustomActionBar = true;

	/**
	 * Interface fields are implicitly public static final, so these keys act as compile-time
	 * string constants.
	 */
	public interface Key {
		String AUTO_REFRESH = "auto_refresh";
		String VERSION = "version";
		String MIN_VERSION = "min-version";
		String VIEWER_UPDATE = "viewer_update";
		String RESOURCE_URL_PATTERN = "resource_url_pattern";
	}

	/**
	 * Mixes preference file names, preference keys, event names and file names; APP_ID and APPID
	 * are separate constants with different values.
	 */
	public interface Constants {
		String MODE = "mode";
		String URLPREFIX = "url_prefix";
		String CLIENT_NAME = "client_name";
		String APP_ID="app_id";
		String SHOW_UPDATE = "show_update";

		String APP_RESTART_COUNT = "app_restart_count";
		String WITHOUT_REPO = "withoutRepository";
		String APP_STATE = "app_state";
		String APP_PREVIOUS_STATE = "app_prev_state";
		String WITH_REPO = "WITH_REPO" ;
		String APP_VERSION = "APP_VERSION";
		String APP_RESTART = "app.restart";
		String IMAGE_VERSION = "imageversion.json";
		String DEFAULT_THUMB_VERSION = "XS";
		String DEFAULT_PAGE_VERSION = "M";
		String BODY = "body";
		String ID = "id";
		String VERSION = "version";
		String PAGE = "pageID";
		String APPID = "appid";
		String TRANSLATION = "translation";
		String LOCALES = "locales";
		String REGIONS = "regions";
		String DCM_STATE = "dcm_state";
		String RELEASE = "release";
		String LAUNCH_PAGE_EVENT = "app.page.launch";
		String CLOSE_PAGE_EVENT = "app.page.close";
		String SCHEDULE_UPDATE = "app.data.schedule";
		String ITEM = "item";
		String CATEGORIES = "categories";
		String NOTIFICATIONS = "notifications";
		String PAGE_LOAD_FINISH = "app.page.load.finish";
		String PAGE_LOAD_START = "app.page.load.start";
		String PAGE_LOAD_FAIL = "app.page.load.fail";
		String PAGE_REFRESH = "app.page.refresh";
		String HISTORY = "history";
		String PAGE_STATE = "page_state";
		String FRAGMENT = "subState";
		String HISTORY_INDEX = "history_index";
		String Q_DOWNLOAD_STATE = "q_download_state";
		String REST_DOWNLOAD_STATE = "rest_download_state";
		String REGIONS_SETTINGS = "region_settings";
		String APPLICATION_VERSION_NAME = "application_version_name";
		String CM_STATE = "cm_state";
		String COMPLETED_RESOURCE_SETS = "completedResourceSets";
		String ADD_TO_RESOURCES_BUNDLE_QUEUE = "add_to_resources_bundle_queue";
		String ADD_TO_PUBICATION_QUEUE = "add_to_publication_queue";
		String BUILD_MODE = "build_mode";
		String ADD_TO_RESOURCES_ITEMS_QUEUE = "add_to_resources_items_queue";
		String COMPLETED_RESOURCE_INDEX = "completedResourceIndex";
		String ADD_TO_QUEUE = "add_to_queue";
		String REPOSITORY_NAME_ENC = "repository.zip.enc";
		String STATUS = "status";
		String SUBSCRIBED_TOPIC = "subscribedtopics";
		String _PREFS_DYNAMIC_SCRIPT = "dynamic_script_preferences";
		String APP_LAUNCH = "app.launch";
		String APP_RELOAD = "reload-pages";
		String UPDATE_DATA = "app.data.update";
		String DATA_INDEX_JOB = "data_index_job";
		String PUBLICATION_INDEX_JOB = "pub_index_job";
		String _PREFS_COUNTER = "counter_preferences";
		String UPDATE_PAGE = "app.page.update";
		String SHARETYPE = "shareType";
		String _PREFS_USER = "user_preferences";
		String DEVICE_TOKEN = "device_token";
		String BASE_URL = "base_url";
		String PROVIDER = "provider";
		String HTML_OUTPUT_FILE = "index.html";
		String DATAVERSION_FILE = "version.json";
		String DATA_FILENAME = "index.json";
		String _ASSET_LINK_PREFS = "asset_link_prefs";
		String JOB_ID = "job_id";
		String JOB = "job";
		String RESTART_APP = "app.reinit";
		String _PREFS_DOWNLOAD_QUEUE = "id_download_queue";
		String SOURCE = "networkmanager";
		String ANALYTICS_FILENAME = "utag.json";
		String _FILE_PREFS = "file_prefs";
		String DATA_PROVIDER = "data-provider";
		String REMOVE_LISTENER = "remove";
		String _DEFAULT_APP_PREFS = "app_preferences";
		String _PREFS_DATA_MANAGER = "data_manager";
		String _PREFS_KEY_SERVER_DATE = "serverDate";
		String ERROR = "error";
		String ERROR_CODE = "errorCode";
		String KM = "km";
		String KMS ="kms";

		String IS_NATIVE_ACTIVITY = "native_activity";
		String LIVE_URL_PATTERN = "live_url_pattern";
		String BACK_HISTORY = "back_history";
		String IS_DEBUG_MODE = "DEBUG_mode";
		String STATE_HANDLER = "state_handler";
		String PARAMS = "parameters";
		String PATH = "path";
		String SCENE = "scene";
		String UPDATED_FROM_PLAY_STORE = "updated_from_play_store";
		String THUMBNAIL = "thumbnail";
		String CONFIG_PATH = "ZizeraConfig.json";
		String CONFIG_NAME = "config.json";
		String CLIENT_CONFIG_PATH = "clientConfig.json";
		String CHANGESET_PATH = "setting/changeset.json";
		String RESPONSE ="response";
		String TITLE = "title";
		String ASSET_BASE_URL = "asset_base_url";
		String PUSH_NOTIFICATION_GCM = "gcm";
		String PUSH_NOTIFICATION_BAIDU = "baidu";
		String BAIDU_USER_ID = "baidu_userID";
		String FORCE_RE_RENDER ="re-render-pages" ;
		String FORCE_UPDATE = "app.update.force";
		String LAUNCH_BROWSER ="app.browser.launch" ;
		String ZIZERA_URL_PREFIX = "zizera://pages";

	}

	/**
	 * On the first call it reads the server name from preferences and caches it in defaultServer;
	 * later calls use the cache. With a stored "QA" it returns "setting/ZizeraConfig_QA.json". If
	 * the preference gives null, defaultServer stays null, so the next call reads again, and
	 * String.format writes the text "null" into the name.
	 */
	public static String getConfigFilePath() {
		if (defaultServer == null) {
			defaultServer = UserPreferences.get(KEY_DEFAULT_SERVER);
			return String.format("setting/ZizeraConfig_%s.json", UserPreferences.get(KEY_DEFAULT_SERVER));
		}else {
			return String.format("setting/ZizeraConfig_%s.json", defaultServer);
		}
	}

	/**
	 * Does not copy the preference value into serverDate, so each call that falls back reads
	 * storage again.
	 */
	public static String getServerDate() {
		if (serverDate == null) {
			return UserPreferences.get("serverDate");
		} else {
			return serverDate;
		}
	}

	/**
	 * Writes the in-memory copy and the preference together, so later reads in this process and
	 * after a restart both see the new date.
	 */
	public static void setServerDate(String date) {
		Logger.log("Date saving date as " + date);
		serverDate = date;
		UserPreferences.set("serverDate", date);
	}


	/**
	 * Receiver class set through setNotificationReciever; it stays null until that setter is
	 * called.
	 */
	public static Class<? extends NotificationReceiver> notificationReciever;



	/**
	 * Any parse failure leaves the empty array created first, so callers always get a non-null
	 * JSONArray.
	 */
	private static JSONArray inializeJSON(String json) {
		JSONArray array = new JSONArray();
		try {
			array = new JSONArray(json);
		} catch (Exception e) {
		}
		return array;
	}


	private static ZizeraWebView zWebView;

	/**
	 * Parsed once, when the class loads; each of three domains appears twice, once with a "*."
	 * prefix and once bare.
	 */
	public static JSONArray BLOCK_LIST = inializeJSON("[  \"*.goo.gl\", \"*.google.in\", \"*.google.com\" ,  \"goo.gl\", \"google.in\", \"google.com\"]");

	public static boolean launchWithPreBundled = true;
	public static long appStartTime = 0L;
	public static long appEndTime = 0L;
	public static long appBreakupStartTime = 0L;

	/**
	 * This non-cached base and the CDN base below are the two roots that every remote URL in this
	 * class starts from.
	 */
	public static String getNoncacheBaseUrl() {
		return (AppConfig.BASE_URL);
	}

	public static String getBaseUrl() {
		return (AppConfig.CDN_BASE_URL);
	}

	/**
	 * No separator is added after BASE_URL, so the base must end with "/". With APP_ID "1" and a
	 * mode of "live", the result is BASE_URL + "v1/services/apps/1/live/manifest".
	 */
	public static String getAppManifestURL() {
		return String.format("%sv1/services/apps/%s/%s/manifest", AppConfig.BASE_URL, APP_ID, ZizeraApp.BuildConfig.mode);
	}

	/**
	 * The flag picks the provider segment: true uses PUSH_NOTIFICATION_BAIDU and false uses
	 * PUSH_NOTIFICATION_GCM, giving BASE_URL +
	 * "v1/services/notifications/push/gcm/<token>/subscribe".
	 */
	public static String getNotificationSubscribeServiceUrl(boolean isBaidu, String deviceToken){
		return String.format("%sv1/services/notifications/push/%s/%s/subscribe", AppConfig.BASE_URL, isBaidu ? Constants.PUSH_NOTIFICATION_BAIDU : Constants.PUSH_NOTIFICATION_GCM, deviceToken);
	}

	public static String getNotificationUnSubscribeServiceUrl(boolean isBaidu, String deviceToken){
		return String.format("%sv1/services/notifications/push/%s/%s/unsubscribe", AppConfig.BASE_URL, isBaidu ? Constants.PUSH_NOTIFICATION_BAIDU : Constants.PUSH_NOTIFICATION_GCM, deviceToken);
	}

	public static void setNotificationReciever(Class<? extends NotificationReceiver> reciever) {
		notificationReciever = reciever;
	}

	public static Class<? extends NotificationReceiver> getNotificationReciever() {
		return notificationReciever;
	}

	/**
	 * The locale is appended exactly as given. "en_US" gives CDN_BASE_URL +
	 * "v1/api/categories?locale=en_US".
	 */
	public static String getCategoriesURL(String locale) {
		return getDataAPIURL("categories") + "?locale=" + locale;
	}

	public static String getAppLocalePath() {
		return String.format("%s/locale/", FileManager.getAppManifestBasePath());
	}

	public static String getAppGeneratedJSPath() {
		return String.format("%s/%s", FileManager.getResourcesPath(), "zizera-config.js");
	}

	public static String getAppDataFilePath() {
		return String.format("%s/%s", getDataBasePath(), Constants.DATAVERSION_FILE);
	}

	public static String getAnalyticsMappingBasePath() {
		return String.format("%s/app/analytics/", FileManager.getInternalRepositoryPath());
	}

	public static String getAnalyticsMappingPath(String subFolder) {
		return String.format("%s/app/analytics/%s/", FileManager.getInternalRepositoryPath(), subFolder);
	}

	public static String getAnalyticsMappingFilePath(String threshhold) {
		return String.format("%s/app/analytics/%s_mapping.json", FileManager.getInternalRepositoryPath(), threshhold);
	}

	/**
	 * A null or empty pattern gives "index.html"; "tab" gives "tab.index.html".
	 */
	public static String getHtmlFileName(String pattern) {
		return (pattern == null || pattern.length() == 0) ? Constants.HTML_OUTPUT_FILE : pattern + "." + Constants.HTML_OUTPUT_FILE;
	}

	/**
	 * Both the CDN prefix and the path segment must match; a null url throws a
	 * NullPointerException.
	 */
	public static boolean isAPI(String url) {
		return url.startsWith(AppConfig.CDN_BASE_URL) && url.contains("/api/");
	}

	public static boolean isServices(String url) {
		return url.startsWith(AppConfig.CDN_BASE_URL) && url.contains("/services/");
	}

	public static String getApiBaseUrl() {
		return (String.format("%sv1/api/", AppConfig.CDN_BASE_URL));
	}

	public static String getApiBaseNonCacheUrl() {
		return (String.format("%sv1/api/", AppConfig.BASE_URL));
	}

	public static String getApiAdminBaseUrl() {
		return (String.format("%sv1/app/admin/", AppConfig.BASE_URL));
	}

	/**
	 * Places the pattern between the CDN base and the API path, so "eu" gives CDN_BASE_URL +
	 * "eu/v1/api/".
	 */
	public static String getApiBaseUrl(String pattern) {
		return (String.format("%s%s/v1/api/", AppConfig.CDN_BASE_URL, pattern));
	}

	/**
	 * A name equal to "versions", ignoring case, gets the non-cached API base; any other name gets
	 * the CDN API base.
	 */
	private static String getBaseURL(String name) {
		boolean nonCache = name.equalsIgnoreCase("versions");
		if (nonCache) {
			return getApiBaseNonCacheUrl();
		}
		return getApiBaseUrl();
	}

	public static String getDataAPIURL(String name) {
		String baseURL = getApiBaseUrl();
		return String.format("%s%s", baseURL, name);
	}

	public static String getDataNonCacheAPIURL(String name) {
		String baseURL = getApiBaseNonCacheUrl();
		return String.format("%s%s", baseURL, name);
	}

	public static String getDataNonCacheAPIURL(String name, QueryParse param) {
		String baseURL = getApiBaseNonCacheUrl();
		return String.format("%s%s?%s", baseURL, name, param.toString());
	}

	public static String getDataAPIURL(String name, String suffix) {
		return String.format("%s%s", getApiBaseUrl(suffix), name);
	}

	/**
	 * The id is formatted with %s, so its toString() is used and a null id becomes the text
	 * "null".
	 */
	public static String getDataAPIURL(String name, Object id) {
		return String.format("%s%s/%s", getApiBaseUrl(), name, id);
	}

	public static String getDataAPIURL(String name, String suffix, Object id) {
		return String.format("%s%s/%s", getApiBaseUrl(suffix), name, id);
	}

	public static String getDataAPIURL(String modal, QueryParse param) {
		return String.format("%s%s?%s", getApiBaseUrl(), modal, param.toString());
	}

	public static String getDataAPIURL(String modal, String suffix, QueryParse param) {
		return String.format("%s%s?%s", getApiBaseUrl(suffix), modal, param.toString());
	}

	/**
	 * Reads "scope" as a path prefix and "labels" as a filter. If the modal name does not contain
	 * "labels", the labels value is parsed as a JSON object and flattened into "key:value" pairs.
	 * Example: modal "products" with scope {"scope":"eu","labels":{"color":"red"}} gives
	 * CDN_BASE_URL + "eu/v1/api/labels/products/color:red?" + param. A scope of null, or one with
	 * neither key, gives the plain getDataAPIURL(modal, param).
	 */
	public static String getDataAPIURL(@NonNull String modal, @Nullable JSONObject scope, @NonNull QueryParse param) {
		String suffix = "";
		String labels = "";
		try {
			if(scope != null){
				// A JSONException here leaves suffix empty. It sits in its own try so that it does
				// not stop the labels lookup.
				suffix = scope.has("scope") ? scope.getString("scope") : "";
			}
		}catch (JSONException e) {}
		try {
			if(scope != null){
				labels = scope.has("labels") ? scope.getString("labels") : "";
			}

			if(!modal.contains("labels")) {
				if (scope != null && scope.has("labels")) {
					// Flatten the labels object into "key:value,key:value"
					labels = scope.getString("labels");
					String convertedLabels = "";
					// If the labels text is not a JSON object, the JSONException goes to the outer
					// catch, and labels keeps the raw text assigned just above.
					JSONObject labelsObj = new JSONObject(labels);
					HashMap<String, String> labelsPair = new HashMap<String, String>();
					Iterator<String> labelsKeys = labelsObj.keys();
					while (labelsKeys.hasNext()) {
						String key = labelsKeys.next();
						// A key whose value cannot be read is skipped, and the other keys still go
						// into the result.
						try {
							labelsPair.put(key, labelsObj.get(key).toString());
						} catch (Exception e) {
						}
					}
					// The pairs come out in HashMap iteration order, not in the order of the
					// source object, so two labels may appear in either order.
					Set<String> keys = labelsPair.keySet();
					for (String key : keys) {
						convertedLabels += key + ":" + labelsPair.get(key)+",";
					}
					// Drops the trailing comma. An empty labels object gives "", so the URL falls
					// through to the branches without labels.
					labels = convertedLabels.length() > 0 ? convertedLabels.substring(0,convertedLabels.length()-1) : "";
				}
			}


		} catch (JSONException e) {
		}
		// Precedence: scope with labels, then scope alone, then labels alone, then neither.
		if (suffix.length() > 0 && labels.length() > 0) {
			return String.format("%s%s/%s/%s?%s", getApiBaseUrl(suffix), "labels", modal, labels, param.toString());
		}
		if (suffix.length() > 0) {
			return getDataAPIURL(modal, suffix, param);
		}
		if (labels.length() > 0) {
			return String.format("%s%s/%s/%s?%s", getApiBaseUrl(), "labels", modal, labels, param.toString());
		}
		return getDataAPIURL(modal, param);
	}

	/**
	 * Like the overload above but without a query string, and the labels text is used as it
	 * stands, without flattening. A scope of {"labels":"x"} gives CDN_BASE_URL + "v1/api/labels/"
	 * + modal + "/x".
	 */
	public static String getDataAPIURL(@NonNull String modal, @Nullable JSONObject scope) {
		String suffix = "";
		String labels = "";
		if(scope != null) {
			try {
				suffix = scope.has("scope") ? scope.getString("scope") : "";
			} catch (JSONException e) {
			}
			try {
				labels = scope.has("labels") ? scope.getString("labels") : "";
			} catch (JSONException e) {
			}
		}
		if (suffix.length() > 0 && labels.length() > 0) {

			return String.format("%s%s/%s/%s", getApiBaseUrl(suffix), "labels", modal, labels);
		}
		if (suffix.length() > 0) {
			return getDataAPIURL(modal, suffix);
		}
		if (labels.length() > 0) {
			return String.format("%s%s/%s/%s", getApiBaseUrl(), "labels", modal, labels);
		}
		return getDataAPIURL(modal);
	}

	public static String getTestResourcePath() {
		return String.format("%s%s", FileManager.getInternalRepositoryPath(), "/resources/test");
	}

	public static String getAppThemeBaseUrl(String theme) {
		return String.format("%sassets/themes/%s/assets/", getNoncacheBaseUrl(), theme);
	}

	public static String getPageManifestBasePath(String id) {
		return String.format("%s/pages/%s/", FileManager.getInternalRepositoryPath(), id);
	}

	/**
	 * Returns the current level of the ring stream on the device's own scale; context must be
	 * non-null, since getSystemService is called on it.
	 */
	public static int getVolumeDetail(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		Logger.log("currentVolume :"+currentVolume);
		return currentVolume;
	}

	/**
	 * If the bundled asset zip is missing, it only records "withoutRepository". Otherwise it
	 * records "WITH_REPO" and sets one flag for each of the four local folders that exists. If any
	 * folder is missing, it prints the stack trace of a ZRepositoryException and returns normally,
	 * so callers see only the status text.
	 */
	public static String getRepositoryPackageStatus(Context mContext) {
        if (!FileUtils.isAssetFileExist(mContext,"repository","zizera-mobile-app.zip")) {
            checkRepository = "withoutRepository";
            Logger.log("ZizeraRepository not");
        } else {
            checkRepository = "WITH_REPO";
            Logger.log("ZizeraRepository ");
            if (new File(FileManager.getAppManifestBasePath()).exists()) {
                Logger.log("ZizeraRepository AppManager");
                isAppAvailable = true;
            }
            if (new File(getWidgetsLocalBasePath()).exists()) {
                Logger.log("ZizeraRepository Widget");
                isWidgetsAvailable = true;
            }
            if (new File(FileManager.getPageBasePath()).exists()) {
                Logger.log("ZizeraRepository Pages");
                isPagesAvailable = true;
            }
            if (new File(FileManager.getResourcesLocalBasePath()).exists()) {
                Logger.log("ZizeraRepository Resources");
                isResourcesAvailable = true;
            }
            // Checks the same four folders again as one condition, so a single missing folder is
            // enough to trigger the report.
            if (!(new File(FileManager.getAppManifestBasePath()).exists() && new File(getWidgetsLocalBasePath()).exists() && new File(FileManager.getPageBasePath()).exists() && new File(FileManager.getResourcesLocalBasePath()).exists())) {
                try {
                    throw new ZRepositoryException(mContext,"Violates the defined folder structure.");
                } catch (ZRepositoryException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log("No Violates the defined folder structure.");
            }
        }
        return checkRepository;
	}

	public static String getZizeraLibUrl(String base, String platform) {
		return String.format("%s/zizera/%s/", base, platform);
	}

	public static String getZizeraDataUrl(String base, String platform) {
		return String.format("%s/android/%s/", base, platform);
	}

	public static String getPageManifestFilePath(String id) {
		return String.format("%s%s", getPageManifestBasePath(id), "manifest.json");
	}

	/**
	 * Builds {"where":{"language_code":..,"category":[..]},"select":[..],"limit":"100000"} and
	 * encodes it through QueryParse. Any JSONException is logged and the method returns null.
	 */
	public static String getTranslationURL(String language_code, JSONArray category) {
		try {
			JSONObject query = new JSONObject();
			JSONObject where = new JSONObject();

			where.put("language_code", language_code);
			where.put("category", category);
			query.put("where", where);
			// org.json accepts the unquoted tokens and reads each one as a string, so this gives
			// ["key","value","category"].
			JSONArray select = new JSONArray("[key,value,category]");
			query.put("select", select);
			query.put("limit","100000");
			return getDataAPIURL("translations", new QueryParse(query));
		} catch (JSONException e) {
			Logger.error(e);
			return null;
		}
	}


	/**
	 * Sends only a where clause, with no select or limit. A JSONException returns null and, unlike
	 * the overload above, is not logged.
	 */
	public static String getTranslationURL(String language_code) {
		try {
			JSONObject query = new JSONObject();
			JSONObject where = new JSONObject();
			where.put("language_code", language_code);
			query.put("where", where);
			return getDataAPIURL("translations", new QueryParse(query));
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getTranslationURL() {
		return getDataAPIURL("translations");
	}

	public static String getLocaleUrl(String id) {
		try {
			JSONObject query = new JSONObject();
			JSONObject where = new JSONObject();
			where.put(Constants.ID, id);
			query.put("where", where);
			return getDataAPIURL(Constants.LOCALES, new QueryParse(query));
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getLocaleUrl() {
		return getDataAPIURL(Constants.LOCALES);
	}

	/**
	 * The second argument is the field name and the first is its value:
	 * getRegionUrl("Asia","continent") filters on {"continent":"Asia"}.
	 */
	public static String getRegionUrl(String regionName, String name) {
		try {
			JSONObject query = new JSONObject();
			JSONObject where = new JSONObject();
			where.put(name, regionName);
			query.put("where", where);
			return getDataAPIURL(Constants.REGIONS, new QueryParse(query));
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getRegionUrl(){
		return getDataAPIURL(Constants.REGIONS);
	}

	public static String getAppThemePath(String theme) {
		return String.format("%s%s/", getAppThemeBasePath(), theme);
	}

	public static String getAppThemeAssetsPath(String theme) {
		return String.format("%s%s/assets/", getAppThemeBasePath(), theme);
	}

	/**
	 * A null fragment is stored as "", so isAppHome can compare fragments without null checks.
	 */
	public static void setAppHome(String pageID, String fragment) {
		appHomePageID = pageID;
		appHomeFragment = Utils.nullToEmpty(fragment);
	}

	/**
	 * Both arguments are turned from null into "" before comparing. Before setAppHome runs,
	 * appHomePageID is null, so this returns false for every input.
	 */
	public static boolean isAppHome(String pageID, String fragment) {
		return Utils.nullToEmpty(pageID).equals(appHomePageID) && Utils.nullToEmpty(fragment).equals(appHomeFragment);
	}

	public static String getAppThemeBasePath() {
		return String.format("%s/theme/", FileManager.getInternalRepositoryPath());
	}

	public static String getLogFilePath() {
		return String.format("%s/log.txt", FileManager.getInternalRepositoryPath());
	}

	public static String getWidgetsLocalBasePath() {
		return String.format("%s/widgets/", FileManager.getInternalRepositoryPath());
	}

    public static String getAppResourceZipPath() {
        return String.format("%s/%s", FileManager.getInternalRepositoryPath(), "");
    }

	public static String getAppRepositoryZipPath() {
		return String.format("%s/%s", FileManager.getExternalStoragePath(), "repository.zip");
	}

	public static String getWidgetManifestBasePath(String widgetID) {
		return String.format("%s%s/", getWidgetsLocalBasePath(), widgetID);
	}

	public static String getWidgetManifestFilePath(String widgetID) {
		return String.format("%s%s", getWidgetManifestBasePath(widgetID), "manifest.json");
	}

	public static String getWidgetResourcePath(String widgetID, String resourceName) {
		return String.format("%s%s", getWidgetManifestBasePath(widgetID), resourceName);
	}

	/**
	 * Unlike getWidgetManifestBasePath, this single-argument form has no trailing slash.
	 */
	public static String getWidgetResourcePath(String widgetID) {
		return String.format("%s%s", getWidgetsLocalBasePath(), widgetID);
	}


	public static String getWidgetConfigJSFilePath(String id) {
		return String.format("%s/%s/%s", getWidgetsLocalBasePath(), id, Constants.CONFIG_NAME);
	}

	public static String getPageConfigJSFilePath(String id) {
		return String.format("%s/%s/%s", FileManager.getPageBasePath(), id, Constants.CONFIG_NAME);
	}

	/**
	 * Page images live under the external repository root, while page manifests and config live
	 * under internal paths.
	 */
	public static String getPageImageBasePath(){
		return String.format("%s/assets/images/pages/",FileManager.getExternalRepositoryPath());
	}
	public static String getPageImageBasePath(String pageID) {
		return String.format("%s%s/", getPageImageBasePath(), pageID);
	}

	/**
	 * getPageImagePath("home","a.png") gives the external root +
	 * "/assets/images/pages/home/a.png".
	 */
	public static String getPageImagePath(String pageID, String imageName) {
		return String.format("%s%s", getPageImageBasePath(pageID), imageName);
	}

	public static String getLanguageModuleBasePath(String module) {
		return String.format("%s%s/", getLocalePath(), module);
	}

	public static String getLocalePath() {
		return String.format("%s/app/locale/", FileManager.getInternalRepositoryPath());
	}


	/**
	 * getLanguageConfigPath("en","nav") gives the internal root + "/app/locale/nav/en.json".
	 */
	public static String getLanguageConfigPath(String locale, String module) {
		return String.format("%s%s.json", getLanguageModuleBasePath(module), locale);
	}

	public static String getDataBasePath() {
		return String.format("%s/data/", FileManager.getExternalRepositoryPath());
	}

	public static String getPageResourcePath(String pageID, String contentID) {
		return String.format("%s%s/%s", FileManager.getPageBasePath(), pageID, contentID);
	}

	public static String getAssetBasePath() {
		return String.format("%s/assets", FileManager.getExternalRepositoryPath());
	}

	public static String getAssetPath(String fileName) {
		return String.format("%s/%s", getAssetBasePath(), fileName);
	}

	public static String getAssetPath(String folderName, String fileName) {
		return String.format("%s/%s", getAssetPath(folderName), fileName);
	}

	/**
	 * The path is relative: it is meant to resolve from a file two directory levels below the
	 * folder that contains assets.
	 */
	public static String getAssetRelativePath(String fileName) {
		return String.format("../../assets/%s", fileName);
	}

	public static String getTemplateConfigFile(String basePath, String fileName) {
        return String.format("%s/resources/android/config/%s.json", basePath, fileName);
	}

	public static String getTemplateFile(String basePath, String fileName) {
		return String.format("%s/resources/android/templates/pages/%s.html", basePath, fileName);
	}

	/**
	 * getCategoriesPath("eu") gives the data root + "categories/eu.version.json"; a null or empty
	 * scope gives "categories/version.json".
	 */
	public static String getCategoriesPath(String scope) {
		return getDataBasePath(Constants.CATEGORIES) + getCategoriesFileName(scope);
	}

	public static String getCategoriesFileName(String scope) {
		return (scope == null || scope.length() == 0) ? Constants.DATAVERSION_FILE : scope + "." + Constants.DATAVERSION_FILE;
	}

	public static String getDataBasePath(String modal) {
		return String.format("%s%s/", getDataBasePath(), modal);
	}

	public static String getDataModalPath(String modal, String fileName) {
		return String.format("%s%s", getDataBasePath(modal), fileName);
	}

	public static String getResourcesTranslationsJSFilePath(String language_code) {
		return String.format("%stranslations/%s.js", FileManager.getResourcesLocalBasePath(), language_code);
	}

	public static String getResourcesLocalZizeraLibPath() {
		return String.format("%s/resources/assets/", FileManager.getInternalRepositoryPath());
	}

	public static String getResourcesLocalDataPath() {
		return String.format("%s/resources/android/", FileManager.getInternalRepositoryPath());
	}

	/**
	 * The profile is joined to BASE_URL with an underscore, not a slash: profile "dev", app "7",
	 * type "img", file "x" gives BASE_URL + "_dev/7/img/assets/x/".
	 */
	public static String getResourceServerPath(String profile, String appId, String type, String fileName) {
		return String.format("%s_%s/%s/%s/assets/%s/", AppConfig.BASE_URL, profile, appId, type, fileName);
	}

	public static String getResourceServerPath(String profile, String appId, String type) {
		return String.format("%s_%s/%s/assets/%s/", AppConfig.BASE_URL, profile, appId, type);
	}

	/**
	 * Builds on the two-argument form, so the result is the internal root +
	 * "/<appId>/<type>/assets/<content>/".
	 */
	public static String getResourceBasePath(String appId, String type, String content) {
		return String.format("%s/%s/", getResourceBasePath(appId, type), content);
	}

	public static String getResourceBasePath(String appId, String type) {
		return String.format("%s/%s/%s/assets", FileManager.getInternalRepositoryPath(), appId, type);
	}

	public static String getResourceBasePath(String appId) {
		return String.format("%s/%s/assets", FileManager.getInternalRepositoryPath(), appId);
	}

	private static String imageStatsParam = "";

	/**
	 * Built once and cached, so the t timestamp is the time of the first call, for example
	 * "device=tab-Maker_Name-android&version=1.0.0&t=<millis>". Spaces in the manufacturer name
	 * become underscores.
	 */
	public static String getImageStatsParam() {
		if (imageStatsParam == "") {
			imageStatsParam = String.format("device=%s-%s-android&version=%s&t=%s",
					SystemUtils.isTablet ? "tab" : "phone", SystemUtils.getManufacturerName().replaceAll(" ", "_"), appVersion, new Date().getTime());
			return imageStatsParam;
		}
		return imageStatsParam;
	}

	/**
	 * Computed once per process. The app counts as installed when a manifest is already loaded in
	 * memory or the manifest file exists on disk; after the first call the result does not change,
	 * even if those conditions change.
	 */
	public static boolean isFreshInstall() {
		if (isFreshInstall == null) {
			String filepath = FileManager.getAppManifestFilePath();
			File file = new File(filepath);
			if (!(ZizeraApplication.getAppManifest() == null) || FileUtils.isExits(FileManager.getAppManifestFilePath())) {
				isFreshInstall = false;
			} else {
				isFreshInstall = true;
			}
		}
		return isFreshInstall;
	}

	/**
	 * True only when the data root + "stores/config.json" exists.
	 */
	public static boolean isStoreListAvailable() {
		if (FileUtils.isExits(getDataModalPath("stores", Constants.CONFIG_NAME))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the "image_page_version" value read through ZizeraPreferences.get, or null when it
	 * is absent; getThumbVersion does the same for "image_thumb_version".
	 */
	public static String getImageVersion() {
		ZizeraPreferences pref = new ZizeraPreferences(Settings.Constants._DEFAULT_APP_PREFS, Context.MODE_PRIVATE);
		String pageVers = ZizeraPreferences.get("image_page_version", null);
		return pageVers;
	}

	public static String getThumbVersion() {
		ZizeraPreferences pref = new ZizeraPreferences(Settings.Constants._DEFAULT_APP_PREFS, Context.MODE_PRIVATE);
		String thumbvers = ZizeraPreferences.get("image_thumb_version", null);
		return thumbvers;
	}

	/**
	 * Maps placeholder names to their values for URL patterns, with CDN, asset and non-cached
	 * bases plus fixed platform and build mode. Each call returns a new map, so callers can change
	 * it without affecting others.
	 */
	public static HashMap<String, String> getDefaultUrlPatternValues() {
		HashMap<String, String> defaultUrlPatternValuesMap = new HashMap<>();
		defaultUrlPatternValuesMap.put(Constants.BASE_URL, AppConfig.CDN_BASE_URL);
		defaultUrlPatternValuesMap.put(Constants.ASSET_BASE_URL, AppConfig.ASSET_BASE_URL);
		defaultUrlPatternValuesMap.put("noncache_base_url", AppConfig.BASE_URL);
		defaultUrlPatternValuesMap.put("platform", "android");
		defaultUrlPatternValuesMap.put(Constants.MODE, ZizeraApp.BuildConfig.mode);
		defaultUrlPatternValuesMap.put("package", "package");
		return defaultUrlPatternValuesMap;
	}

	/**
	 * Always returns false.
	 */
	public static boolean isDeveloperMode() {
		return false;
	}

}

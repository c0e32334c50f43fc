/*
 * Reads an app manifest in JSON, from a file path or a ready JSONObject, into typed fields that
 * the rest of the app reads through getters. load(String) reads the file and passes the parsed
 * object to load(JSONObject), which keeps it in mJson and calls parse. parse reads some top-level
 * keys itself and then runs the private parse helpers: most of them read mJson, while the state
 * handler, system, features and provider helpers read the config block saved in mConfigJson.
 * Parsing is lenient: a missing key leaves its field at its default, and most read failures are
 * logged or ignored rather than thrown. Key holds the JSON key names, and sortArrayList orders
 * item maps by their order_index.
 */
package com.ec.zizera.internal.data;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.page.PageContentType;
import com.ec.zizera.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides functionality to read App Manifest json file
 * 
 **/
public class Manifest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = null;
	private String path;
	private String resource_path;
	private String version = null;
	private String url_prefix = null;
	private String entryApp = null;
	/**
	 * Stays HTML_CONTENT unless the manifest has a type key, which parse maps to one of three
	 * content types.
	 */
	private PageContentType type = PageContentType.HTML_CONTENT;
	private String themeName;
	/**
	 * Empty until parseSystem finds min-app-version inside the config.system block; an empty
	 * string means the manifest gave no minimum.
	 */
	public String minAppVersion = "";
	private String minJsVersion = "";
	private String minViewerVersion = "";
	/**
	 * Defaults to true, so update notifications stay on unless config.system.update_notification
	 * is present and false.
	 */
	private boolean update_notification = true;
	private String resourceBasePath;
	private String minDataVersion = "";
	private ArrayList<JSONObject> widgets;
	private JSONObject regions;
	private JSONObject services;
	private JSONObject models;
	private JSONObject features;
	/**
	 * Nested as app, then models, then model key, then exclude. For example, models
	 * {"user":{"exclude":"a,b"}} gives exclude.get("app").get("models").get("user").get("exclude")
	 * equal to "a,b".
	 */
	private HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>> exclude;
	private JSONObject resources;
	/**
	 * The whole manifest passed to load(JSONObject); the parse helpers and getObject read
	 * top-level sections from it.
	 */
	private JSONObject mJson;
	/**
	 * The manifest's config object; the state handler, system, features and provider helpers read
	 * only from here, so it must be set before they run.
	 */
	private JSONObject mConfigJson;
	private JSONObject systemCore;
	private JSONObject systemTemplate;
	private JSONObject systemNotification;
	private JSONObject systemViewerUpdate;
	private JSONObject datasource;
	private ArrayList<String> pages;
	private ArrayList<String> dynamicPages;
	private ArrayList<String> translationsCategories;
	JSONArray providers;
	JSONArray analyticProviders;
	Object content;
	private JSONArray whiteList;
	private JSONArray blockList;
	private String templateId;
	private JSONArray theme;
	/**
	 * Built fresh from the dataset object on each parse through KeyValueMap.putJsonObj, so entries
	 * from an earlier load do not carry over.
	 */
	private KeyValueMap<String, String> dataset;
	private KeyValueMap<String, String> attributes;
	private JSONArray childrens;
	private JSONObject distributions;
	private KeyValueMap<String, String> mObjects;
	JSONObject system;
	JSONObject stateHandlers;
	private String resourceUrl;
	private String resourceUrlPattern;
	private String parent;

	public Manifest() {
	}

	/**
	 * Load Json manifest by filepath
	 *
	 * @param filePath
	 *            Path of Json file (absolute path)
	 */
	public void load(String filePath) {
		// The path is stored before the file is read, so getPath reports the requested file even
		// when reading or parsing fails.
		this.path = filePath;

		Logger.log("Trying to read json file..:" + filePath);
		try {
			// A JSONException or ZFileCorruptedException from here is swallowed, so every parsed
			// field keeps its earlier value; a null getId is one sign that nothing was loaded.
			JSONObject json = new JSONObject(FileUtils.readFile(filePath));

			Logger.log("Manifest Json : " + json.toString());
			load(json);
		} catch (JSONException e) {
			// do nothing
		} catch (ZFileCorruptedException e) {
			// do nothing
		}
	}

	/**
	 * Extracts Manifest attribute values by name
	 *
	 * @param json
	 *            Json instance to get manifest attribute values
	 */
	public void load(JSONObject json) {
		// mJson must be set before parse runs, because most parse helpers read mJson rather than
		// parse's argument; calling parse directly would make them see the JSON from an earlier
		// load, or null.
		this.mJson = json;
		parse(json);
	}

	public JSONObject getmJson() {
		return mJson;
	}

	/**
	 * getter for id
	 * 
	 * @return Id in manifest
	 */
	public String getId() {
		return id;
	}

	/**
	 * getter for URL prefix
	 * 
	 * @return URL prefix for share actions
	 */
	public String getURLPrefix() {
		return url_prefix;
	}

	/**
	 * getter for resource url
	 * 
	 * @return resource url
	 */
	public String getResourceUrl() {
		return resourceUrl;
	}

	/**
	 * getter for resource path
	 *
	 * @return resource path
	 */
	public String getResourcePath() {
		return resource_path;
	}

	/**
	 * getter for File path
	 * 
	 * @return Path of json file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * getter for Content type
	 * 
	 * @return Content type
	 */
	public PageContentType getContentType() {
		return type;
	}

	/**
	 * getter for version
	 * 
	 * @return Version Number of package
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * getter for stateHandler
	 */
	public JSONObject getStateHandlers() {
		return stateHandlers;
	}
	/**
	 * getter for entryApp
	 */
	public String getEntryApp() {
		return entryApp;
	}

	/**
	 * getter for attributes object
	 * 
	 * @return attributes object
	 */
	public JSONObject getAttributes() {
		// Reads the raw attributes object from mJson through getObject, so it returns null and
		// logs an error when the key is absent or not an object; the attributes map that parse
		// fills is not used here.
		return getObject("attributes");
	}

	/**
	 * getter for dataset object
	 * 
	 * @return dataset object
	 */
	public KeyValueMap<String, String> getDataset() {
		return dataset;
	}

	/**
	 * getter for page array list
	 *
	 * @return Page list in manifest
	 */
	public ArrayList<String> getPages() {
		return pages;
	}

	/**
	 * getter for dynamic page array list
	 *
	 * @return new empty list
	 */
	public ArrayList<String> getDynamicPages() {
		return new ArrayList<String>();
	}

	/**
	 * getter for dynamic page array list
	 *
	 * @param url_prefix
	 * @param entryPage
	 * @return new empty list
	 */
	public ArrayList<String> getDynamicPages(String url_prefix, String entryPage) {
		return new ArrayList<String>();
	}

	/**
	 * getter for widgets array list
	 * 
	 * @return List of Widgets in Manifest
	 */
	public ArrayList<JSONObject> getWidgets() {
		return widgets;
	}
	/**
	 * getter for translation_categories array list
	 * 
	 * @return List of translation_categories in Manifest
	 */
	public ArrayList<String> getTranslationsCategories() {
		return translationsCategories;
	}

	/**
	 * getter for resources
	 * 
	 * @return Resources list used by application
	 */
	public JSONObject getResources() {
		return resources;
	}

	/**
	 * getter for providers
	 * 
	 * @return List of provider which is supported by application
	 */
	public JSONArray getProviders() {
		return providers;
	}

	/**
	 * getter for analyticProviders
	 * 
	 * @return List of analyticProviders which is supported by application
	 */
	public JSONArray getAnalyticsProviders() {
		return analyticProviders;
	}

	/**
	 * getter for content
	 *
	 * @return Content defined in manifest
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * getter for templateId
	 *
	 * @return template id defined in manifest
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * getter for theme
	 *
	 * @return theme defined in manifest
	 */
	public JSONArray getTheme() {
		return theme;
	}

	/**
	 * getter for Services
	 * 
	 * @return Services List
	 */
	public JSONObject getServices() {
		return services;
	}


	/**
	 * extracts Manifest values from JSON object
	 * 
	 * @param json
	 *            Json instance which has Manifest data
	 */
	public void parse(JSONObject json) {
		// A null argument returns at once and leaves every field as it was.
		if (json == null) {
			return;
		}

		try {
			// Each field is overwritten only when its key is present. Parsing a second manifest
			// into the same instance therefore keeps the earlier values for keys the new one
			// lacks.
			if (json.has(Key.ID)) {
				id = json.getString(Key.ID);
			}

			if (json.has(Key.VERSION)) {
				version = json.getString(Key.VERSION);
			}

			if (json.has(Key.RESOURCE_URL)) {
				resourceUrl = json.getString(Key.RESOURCE_URL);
			}

			if (json.has(Key.RESOURCE_PATH)) {
				resource_path = json.getString(Key.RESOURCE_PATH);
			}

			if (json.has(Key.RESOURCE_URL_PATTERN)) {
				resourceUrlPattern = json.getString(Key.RESOURCE_URL_PATTERN);
			}
			// Config is read before the helper calls because parseStateHandlers, parseSystem,
			// parseFeatures and parseProvider read mConfigJson, not json.
			if (json.has(Key.CONFIG)) {
				mConfigJson = json.getJSONObject(Key.CONFIG);
			}
			// Each helper handles its own JSON errors, so a malformed block such as widgets does
			// not stop the helpers after it. A JSONException from the direct reads in this method,
			// by contrast, skips the rest of parse.
			parseStateHandlers();
			parseSystem();
			parseFeatures();
			parsePages();
			parseWidgets();
			parseContent();
			parseProvider();
			parseAppTheme();
			parseModels();
			parseTranslationsCategories();
			parseWhiteList();
			parseBlockList();
			parseDataSource();
			parseChildrens();
			parseParents();
			parseDistributions();
			// This is the top-level template id; the template object inside config.system is read
			// separately by parseSystem.
			if (json.has(Key.TEMPLATE)) {
				templateId = json.getString(Key.TEMPLATE);
			}

			if (json.has(Key.SERVICES)) {
				services = json.getJSONObject(Key.SERVICES);
			}

			if (json.has(Key.DATASET)) {
				dataset = new KeyValueMap<String, String>();
				dataset.putJsonObj(json.getJSONObject(Key.DATASET));
			}

			if (json.has(Key.ATTRIBUTES)) {
				attributes = new KeyValueMap<String, String>();
				attributes.putJsonObj(json.getJSONObject(Key.ATTRIBUTES));
			}

			if (json.has(Key.RESOURCES)) {
				resources = json.getJSONObject(Key.RESOURCES);
			}

			// The type text is compared, ignoring case, with the toString of HTML_CONTENT and then
			// NATIVE_CONTENT. Any other text, for example "web", gives HYBRID_CONTENT.
			if (json.has(Key.TYPE)) {
				String typeName = (String) json.get(Key.TYPE);
				if (typeName.equalsIgnoreCase(PageContentType.HTML_CONTENT.toString())) {
					type = PageContentType.HTML_CONTENT;
				} else if (typeName.equalsIgnoreCase(PageContentType.NATIVE_CONTENT.toString())) {
					type = PageContentType.NATIVE_CONTENT;
				} else {
					type = PageContentType.HYBRID_CONTENT;
				}
			}
		} catch (JSONException e) {
			// Fields assigned before the failure keep their new values, and those after it keep
			// their old ones.
			Logger.error(e.getMessage());
		} catch (NullPointerException e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Builds both models, the raw models object, and exclude, a nested map that holds only each
	 * model's exclude string under app and models.
	 */
	private void parseModels() {

		if (mJson != null) {
			if (mJson.has(Key.MODELS)) {
				// exclude is replaced before anything is read, so a JSONException leaves it as an
				// empty map: the app entry is added only after every model has been read.
				exclude = new HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>>();
				try {
					models = mJson.getJSONObject(Key.MODELS);
					Iterator<String> keys = models.keys();

					HashMap<String, HashMap<String, HashMap<String, Object>>> appModelMap = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
					HashMap<String, HashMap<String, Object>> listMap = new HashMap<String, HashMap<String, Object>>();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject object = models.getJSONObject(key);
						HashMap<String, Object> excludefilterMap = new HashMap<String, Object>();

						// Every model object must have an exclude value readable as a string; one
						// that lacks it throws, and the loop ends for all models.
						excludefilterMap.put("exclude", object.getString("exclude"));
						listMap.put(key, excludefilterMap);
					}
					appModelMap.put("models", listMap);
					exclude.put("app", appModelMap);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Stored as the raw JSON array. A value that is not an array is ignored and leaves the
	 * previous list in place.
	 */
	private void parseWhiteList() {
		if (mJson != null) {
			if (mJson.has(Key.DOMAIN_WHITE_LIST)) {
				try {
					whiteList = mJson.getJSONArray(Key.DOMAIN_WHITE_LIST);
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Same rule as the white list: only a JSON array under domain_block_list replaces blockList.
	 */
	private void parseBlockList() {
		if (mJson != null) {
			if (mJson.has(Key.DOMAIN_BLOCK_LIST)) {
				try {
					blockList = mJson.getJSONArray(Key.DOMAIN_BLOCK_LIST);
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Features come from the config block, not the top level; parseProvider reads the same
	 * features object again for its share and analytics settings.
	 */
	private void parseFeatures() {
		if (mConfigJson != null) {
			if (mConfigJson.has(Key.FEATURES)) {
				try {
					features = mConfigJson.getJSONObject(Key.FEATURES);
				} catch (JSONException e) {
				}
			}
		}
	}

	public JSONObject getAppConfig() {
		return mConfigJson;
	}
	public JSONObject getFeatures() {
		return features;
	}

	public JSONObject getModels() {
		return models;
	}

	public JSONObject getRegions() {
		return regions;
	}

	public HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>> getExclude() {
		return exclude;
	}

	/**
	 * extracts providers info from JSON
	 */
	private void parseProvider() {
		Logger.log("Share_ inside parseProvider 111");
		// Reads config.features.share for url_prefix and providers, and config.features.analytics
		// for analytic providers. Any exception is logged and ends the method, keeping whatever
		// was set before it.
		try {
			if (mConfigJson != null && mConfigJson.has(Key.FEATURES)) {

				JSONObject json = mConfigJson.getJSONObject(Key.FEATURES);
				Logger.log("Share_ inside parseProvider 222" + json);
				if (json.has(Key.SHARE)) {
					JSONObject shareJson = json.getJSONObject(Key.SHARE);
					Logger.log("Share_ inside parseProvider 333" + shareJson);

					if (shareJson.has(Key.URLPREFIX)) {
						// The url_prefix value is cast to String, so a value of another type
						// throws here and the provider lists are not read.
						url_prefix = (String) shareJson.get(Key.URLPREFIX);
					}
					if (shareJson.has(Key.PROVIDER)) {
						Logger.log("Share_ inside parseProvider 333" + url_prefix);
						providers = shareJson.getJSONArray(Key.PROVIDER);
					}
				}

				// Two shapes are accepted. A bare array, as in "analytics":["a","b"], is used
				// directly; an object, as in "analytics":{"providers":["a"]}, gives its providers
				// array. Anything else leaves analyticProviders unchanged.
				if (json.has(Key.ANALYTICS)) {
					Object analyticsValue = json.get(Key.ANALYTICS);
					if (analyticsValue instanceof JSONArray) {
						analyticProviders = json.getJSONArray(Key.ANALYTICS);
					} else if (analyticsValue instanceof JSONObject) {
						JSONObject AnlyticJson = json.getJSONObject(Key.ANALYTICS);
						if (AnlyticJson.has(Key.PROVIDER)) {
							analyticProviders = AnlyticJson.getJSONArray(Key.PROVIDER);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * extracts pages info from JSON
	 */
	private void parsePages() {
		// Each entry may be an object with an id or a plain string. For example,
		// ["home",{"id":"about"}] gives pages ["home","about"]. An exception ends the loop,
		// keeping the pages collected so far.
		try {
			if (mJson != null && mJson.has(Key.PAGES)) {
				JSONArray pagesJson = mJson.getJSONArray(Key.PAGES);

				pages = new ArrayList<String>();
				dynamicPages = new ArrayList<String>();

				for (int i = 0; i < pagesJson.length(); i++) {
					String page = null;

					// The object form is tried first; a JSONException falls back to reading the
					// entry as a string.
					try {
						JSONObject pageJson = pagesJson.getJSONObject(i);

						page = pageJson.getString(Key.ID);
					} catch (JSONException e) {
						page = pagesJson.getString(i);
					}

					if (page != null) {
						pages.add(i, page);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * A theme array sets theme, and its first element's name becomes themeName. A plain string, as
	 * in "theme":"dark", fails the array read, so only themeName is set and theme keeps its
	 * earlier value.
	 */
	private void parseAppTheme() {
		if (mJson != null) {
			if (mJson.has(Key.THEME)) {
				try {
					theme = mJson.getJSONArray(Key.THEME);
					themeName = theme.getJSONObject(0).getString(Key.THEME_NAME);
				} catch (JSONException e) {
					try {
						themeName = mJson.getString(Key.THEME);
					} catch (JSONException e1) {
					}
				}
			}
		}
	}

	public String getThemeName() {
		return themeName;
	}

	/**
	 * extracts widgets from JSON
	 */
	private void parseWidgets() {
		// Every element must be an object; the first element that is not one throws, and the
		// exception is logged, leaving the widgets read before it in the list.
		try {
			if (mJson != null && mJson.has(Key.WIDGETS)) {
				JSONArray widgetsJson = mJson.getJSONArray(Key.WIDGETS);
				widgets = new ArrayList<JSONObject>();

				for (int i = 0; i < widgetsJson.length(); i++) {
					JSONObject widget = widgetsJson.getJSONObject(i);

					widgets.add(widget);
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * extracts translationcategories from JSON
	 */
	private void parseTranslationsCategories() {
		// Categories are read as strings in array order; an exception is logged and keeps those
		// added so far.
		try {
			if (mJson != null && mJson.has(Key.TRANSLATION_CATEGORY)) {
				JSONArray categoryJson = mJson.getJSONArray(Key.TRANSLATION_CATEGORY);
				translationsCategories = new ArrayList<String>();

				for (int i = 0; i < categoryJson.length(); i++) {
					String category = categoryJson.getString(i);

					translationsCategories.add(category);
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * extracts stateHandlers from JSON
	 */
	private void parseStateHandlers() {
		try {
			if (mConfigJson != null && mConfigJson.has(Key.STATEHANDLER)) {
				// The stateHandler value is read as a string and then parsed into a fresh
				// JSONObject, so it must hold JSON object text.
				stateHandlers = new JSONObject(mConfigJson.getString(Key.STATEHANDLER));
				Logger.log("stateHandlers = " + stateHandlers);
			}

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * extracts Content from JSON
	 */
	private void parseContent() {
		try {

			if (mJson != null && mJson.has(Key.CONTENT)) {
				// Content is kept in whatever form the JSON holds: object, array, string or
				// number, so callers must check its type.
				content = mJson.get(Key.CONTENT);
				Logger.log("content => " + content);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * gets System configuration values from json
	 */
	private void parseSystem() {
		// The log line includes id, which is available because parse reads the top-level id before
		// calling this helper.
		try {
			Logger.log("Inside  parseSystem =" + (mConfigJson != null && mConfigJson.has(Key.SYSTEM)) + " , " + id);
			if (mConfigJson != null && mConfigJson.has(Key.SYSTEM)) {
				JSONObject systemJson = mConfigJson.getJSONObject(Key.SYSTEM);

				Logger.log("systemJson = > " + systemJson);

				if (systemJson.has(Key.MIN_APP_VERSION)) {
					minAppVersion = systemJson.getString(Key.MIN_APP_VERSION);
				}

				if (systemJson.has(Key.UPDATE_NOTIFICATION)) {
					update_notification = systemJson.getBoolean(Key.UPDATE_NOTIFICATION);
				}

				if (systemJson.has(Key.NOTIFICATION)) {
					systemNotification = systemJson.getJSONObject(Key.NOTIFICATION);
				}

				if (systemJson.has(Key.VIEWER_UPDATE)) {
					systemViewerUpdate = systemJson.getJSONObject(Key.VIEWER_UPDATE);
				}

				// resource_path and min-js-version are read without a has check. If either is
				// missing, the JSONException ends this block, and the viewer, data, core and
				// template values after it are not read.
				resourceBasePath = systemJson.getString(Key.RESOURCE_BASE_PATH);
				minJsVersion = systemJson.getString(Key.MIN_JS_VERSION);

				if (systemJson.has(Key.MIN_VIEWER_VERSION)) {
					minViewerVersion = systemJson.getString(Key.MIN_VIEWER_VERSION);
				}

				if (systemJson.has(Key.MIN_JS_VERSION)) {
					minJsVersion = systemJson.getString(Key.MIN_JS_VERSION);
				}

				if (systemJson.has(Key.MIN_DATA_VERSION)) {
					minDataVersion = systemJson.getString(Key.MIN_DATA_VERSION);
				}

				if (systemJson.has(Key.CORE)) {
					systemCore = systemJson.getJSONObject(Key.CORE);
				}

				if (systemJson.has(Key.TEMPLATE)) {
					systemTemplate = systemJson.getJSONObject(Key.TEMPLATE);
				}

			}
		} catch (JSONException e) {
			Logger.log("Inside parseSystem json exception:" + e);
		}
	}

	/**
	 * extracts DataSources attribute values from json
	 */
	private void parseDataSource() {
		// The datasources object is stored as-is and returned by getDatasource; a value that is
		// not an object is ignored.
		if (mJson != null) {
			if (mJson.has(Key.DATASOURCES)) {
				try {
					datasource = mJson.getJSONObject(Key.DATASOURCES);
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * extracts childrens info from json
	 */
	private void parseChildrens() {
		// The children array is kept raw; getChildrens returns null when the manifest has none.
		if (mJson != null) {
			if (mJson.has(Key.CHILDREN)) {
				try {
					childrens = mJson.getJSONArray(Key.CHILDREN);
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * extracts parent info from json
	 */
	private void parseParents() {
		// Reads the parent key as a string; it stays null when the manifest has none.
		if (mJson != null) {
			if (mJson.has(Key.PARENT)) {
				try {
					parent = mJson.getString(Key.PARENT);
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * The distributions object is stored without interpretation and returned by getDistributions.
	 */
	private void parseDistributions() {
		if (mJson != null) {
			if (mJson.has(Key.DISTRIBUTIONS)) {
				try {
					distributions = mJson.getJSONObject(Key.DISTRIBUTIONS);
				} catch (JSONException e) {
				}
			}
		}
	}

	public JSONObject getDistributions() {
		return distributions;
	}

	public JSONObject getSystemCore() {
		return systemCore;
	}

	public JSONObject getSystemTemplate() {
		return systemTemplate;
	}

	public JSONObject getSystemNotification() {
		return systemNotification;
	}

	public JSONObject getSystemViewerUpdate() {
		return systemViewerUpdate;
	}

	public String getParent() {
		return parent;
	}

	public JSONArray getChildrens() {
		return childrens;
	}

	/**
	 * getter for minJsVersion
	 *
	 * @return minimum js version from json
	 */

	public String getMinJsVersion() {
		return minJsVersion;
	}

	/**
	 * getter for minViewerVersion
	 *
	 * @return viewer version from json
	 */
	public String getMinViewerVersion() {
		return minViewerVersion;
	}

	/**
	 * getter for data version
	 *
	 * @return data version from json
	 */
	public String getMinDataVersion() {
		return minDataVersion;
	}

	/**
	 * getter for update_notification
	 *
	 * @return true/false for update notification
	 */
	public boolean isUpdate_notification() {
		return update_notification;
	}

	/**
	 * getter for resource base path's value
	 *
	 * @return resource base path's name string
	 */
	public String getResourceBasePath() {
		return resourceBasePath;
	}

	/**
	 * getter for resource url pattern
	 *
	 * @return resource url pattern string
	 */
	public String getResourceUrlPattern() {
		return resourceUrlPattern;
	}

	public boolean hasResourceUrlPattern() {
		// The pattern counts as present only when it is not null, not empty and not the literal
		// text "null".
		return resourceUrlPattern != null && !resourceUrlPattern.equals("null") && !resourceUrlPattern.isEmpty();
	}

	/**
	 * gets value of JSONObject by name
	 * 
	 * @param name
	 *            String instance name of Json attribute
	 * @return JSON object of the property if exists else null
	 */
	private JSONObject getObject(String name) {
		// Returns null and logs an error when mJson is unset, or when the key is absent or is not
		// an object, so callers must null-check.
		JSONObject obj = null;

		if (mJson != null) {
			try {
				obj = mJson.getJSONObject(name);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
		}
		return obj;
	}

	/**
	 * utility method to get JSONObject instance of Data Source
	 *
	 * @return JSONObject instance of data source
	 */
	public JSONObject getDatasource() {
		return datasource;
	}

	public JSONArray getWhiteList() {
		return whiteList;
	}

	public JSONArray getBlockList() {
		return blockList;
	}

	@Override
	public boolean equals(Object obj) {
		// Two manifests are equal exactly when their versions match, both null counting as a
		// match; id, path and every other field are ignored.
		if (!(obj instanceof Manifest)) {
			return false;
		}
		Manifest other = (Manifest) obj;

		return this.version == null ? other.version == null : this.version.equals(other.version);
	}

	/**
	 * Key names used by parse and its helpers; the names of the three content types are not here,
	 * since parse compares against PageContentType.
	 */
	public static class Key {
		public static final String ENABLE = "enable";
		public static final String VERSION = "version";
		public static final String TYPE = "type";
		public static final String PROVIDER = "providers";
		public static final String PAGES = "pages";
		public static final String DOMAIN_WHITE_LIST = "domain_white_list";
		public static final String DOMAIN_BLOCK_LIST = "domain_block_list";
		public static final String WIDGETS = "widgets";
		public static final String RESOURCES = "resources";
		public static final String TRANSLATION_CATEGORY = "translation_categories";
		public static final String URLPREFIX = "url_prefix";
		public static final String SHARE = "share";
		public static final String COLLECTION = "collection";
		public static final String MIN_VERSION = "min-version";
		public static final String STYLES = "styles";
		public static final String OPTIONS = "options";
		public static final String SYSTEM = "system";
		public static final String CORE = "core";
		public static final String TEMPLATE = "template";
		public static final String ANALYTICS = "analytics";
		public static final String METHODS = "methods";
		public static final String ENTRYAPP = "entry.app";
		public static final String NAVIGATION = "navigation";
		public static final String RESOURCE_PATH = "resource_path";
		public static final String MIN_APP_VERSION = "min-app-version";
		public static final String DATASOURCES = "datasources";
		public static final String ASSETS = "assets";
		public static final String MIN_JS_VERSION = "min-js-version";
		public static final String INDEXING_FIELDS = "indexing_fields";
		public static final String DATASET = "dataset";
		public static final String PRECOMPILE = "precompile";
		public static final String SERVICES = "services";
		public static final String CONFIG = "config";
		public static final String EXCLUDE = "exclude";
		public static final String TEMPLATES = "templates";
		public static final String ID = "id";
		public static final String EVENTS = "events";
		public static final String CONTENT = "content";
		public static final String ATTRIBUTES = "attributes";
		public static final String UPDATE_NOTIFICATION = "update_notification";
		public static final String ANALYTICS_MAPPING = "mapping";
		public static final String POSTLAUNCHAPP = "postlaunch.app";
		public static final String THEME = "theme";
		public static final String STATEHANDLER = "stateHandler";
		public static final String RESOURCE_URL = "resource_url";
		public static final String RESOURCE_URL_PATTERN = "resource_url_pattern";
		/**
		 * Same text as RESOURCE_PATH, but parseSystem looks it up inside the config.system block
		 * rather than at the top level.
		 */
		public static final String RESOURCE_BASE_PATH = "resource_path";
		public static final String ID_UTAG = "utag";
		public static final String MODELS = "models";
		public static final String REGIONS = "regions";
		public static final String PAGE_NAME = "page";
		public static final String VIEWER_UPDATE = "viewer_update";
		public static final String NOTIFICATION = "notification";
		public static final String MIN_VIEWER_VERSION = "min-viewer-version";
		public static final String FEATURES = "features";
		public static final String THEME_NAME = "name";
		public static final String MIN_DATA_VERSION = "min-app-data-version";
		public static final String DISTRIBUTIONS = "distributions";
		public static final String PARENT = "parent";
		public static final String CHILDREN = "children";
	}

	/**
	 * Sorts the given list in place, in ascending order of each item's order_index.
	 * Collections.sort is stable, so items with equal indexes keep their relative order.
	 */
	public void sortArrayList(Collection<KeyValueMap<String, Object>> items) {
		Collections.sort(items, new Comparator<KeyValueMap<?, ?>>() {

			// order_index is turned to text and parsed as an int, so values stored as 3 or "3"
			// compare alike. For example, indexes "10" and 9 give 9 before 10, where text order
			// would put "10" first. A missing or non-numeric index throws during the sort.
			@Override
			public int compare(KeyValueMap<?, ?> lhs, KeyValueMap<?, ?> rhs) {
				// ascending by order_index

				if (Integer.parseInt(lhs.get("order_index").toString()) > Integer.parseInt(rhs.get("order_index").toString())) {
					return 1;
				} else if (Integer.parseInt(lhs.get("order_index").toString()) < Integer.parseInt(rhs.get("order_index").toString())) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}
}

/*
 * Maps state names to page configs and turns a state change into a page load. initAppStateHandler
 * fills the shared static map from a JSON object whose keys are state names, by default the app
 * manifest's state handlers. Each changeState overload sends a ChangeStateEvent through
 * AppEventDispatcher. The listener subscribed by the constructor picks the config, records most
 * states in AppHistory, sends a PageLoadEvent and reports the outcome to the stored callback. The
 * singleton must exist for that listener to be active, and removeStateHandler removes both the
 * listener and the map contents.
 */
package com.ec.zizera.history;

import android.content.Context;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ChangeStateEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.IServiceCallBack;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class act as a bridge between a state and a page defined on-board
 */

public class StateHandler {
	/**
	 * State names used as map keys; getActivity falls back to DEFAULT, and the change-state
	 * listener treats POST_INSTALL and SETTING differently from other states.
	 */
	public static final String ENTRY_APP = "entryApp";
	public static final String DEFAULT = "default";
	public static final String SPLASH = "splash";
	public static final String SETTING = "settings";
	public static final String POST_INSTALL = "postInstall";
	public static final String BOOTSTRAP = "bootstrap";
	public static final String POST_LAUNCH_APP = "postLaunch";
	private static StateHandler instance;
	private static Object singletonLock = new Object();
	/**
	 * Static, so every instance and the static helpers share one map; only removeStateHandler
	 * empties it.
	 */
	private static ConcurrentHashMap<String, StateConfig> stateConfigMap = new ConcurrentHashMap<String, StateConfig>();

	/**
	 * Set only by canUsePostInstallState; until that runs it stays false, so resetPostInstall
	 * writes nothing.
	 */
	private static boolean usePostInstallState;

    public ConcurrentHashMap<String, StateHandler.StateConfig> getStateMap() {
        return stateConfigMap;
    }

    /**
     * Returns null for an unregistered state; getPageId behaves the same way.
     */
    public String getUrl(String name) {
		 return stateConfigMap.containsKey(name) ? stateConfigMap.get(name).getUrl() : null;
	}
	
	public String getPageId(String name) {
		return stateConfigMap.containsKey(name) ? stateConfigMap.get(name).getPageID() : null;
	}

	/**
	 * Uses the state's own activity when set, otherwise the DEFAULT state's, and null when neither
	 * exists; configs built from JSON have no activity until setActivity is called.
	 */
	public Class getActivity(String name) {
		if(stateConfigMap.containsKey(name) && stateConfigMap.get(name).getActivity() != null)
			return stateConfigMap.get(name).getActivity();
		else
			return stateConfigMap.containsKey(DEFAULT) ? stateConfigMap.get(DEFAULT).getActivity() : null;

	}

	/**
	 * A static value object containing attributes such as page id ,url and
	 * params which is needed to be loaded on a particular state name of a
	 * state.
	 */
	public static class StateConfig {
		String url = null;
		String page = null;
		String pagePattern = null;
		String subState = null;
		JSONObject paramsObject = null;
		Class activity = null;

		public StateConfig() {
		}

		/**
		 * Missing keys leave their field null; on a JSON error the fields read before it are kept,
		 * the rest stay null, and no exception reaches the caller.
		 */
		public StateConfig(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				if (obj.has("url")) {
					this.url = obj.getString("url");
				}
				if (obj.has("page")) {
					this.page = obj.getString("page");
				}
				if (obj.has("page-pattern")) {
					this.pagePattern = obj.getString("page-pattern");
				}
				if (obj.has("subState")) {
					this.subState = obj.getString("subState");
				}
				if (obj.has("params")) {
					this.paramsObject = obj.getJSONObject("params");
				}
			} catch (JSONException e) {
			}
		}
		public JSONObject getParamsObject() {
			return paramsObject;
		}

		public void setParamsObject(JSONObject paramsObject) {
			this.paramsObject = paramsObject;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setActivity(Class cls){
			activity = cls;
		}
		public void setPageID(String pageId) {
			page = pageId;
		}
		public String getPageID(){
			return page;
		}
		public String getPagePattern() {
			return pagePattern;
		}

		public String getSubState() {
			return subState;
		}


		public Class getActivity() {
			return activity;
		}

		/**
		 * Prints only the page id, which is what registerState's log line shows for a config.
		 */
		@Override
		public String toString() {
			return page;
		}
	}

	/*
	 * default private constructor
	 */
	private StateHandler() {
		Logger.log("Inside state change event...2");
		// Building the instance is what subscribes the change-state listener, so no
		// ChangeStateEvent is handled before the first getInstance call.
		initializeStateHandler();
	}

	/**
	 * A factory method to retrieve single instance of the class
	 */

	public static StateHandler getInstance() {

		// The lock makes concurrent first calls share one instance; after removeStateHandler the
		// next call builds a new one, which listens again.
		synchronized (singletonLock) {
			if (instance == null) {
				instance = new StateHandler();
				Logger.log("Inside state change event... 1");
			}
		}

		return instance;
	}

	/**
	 * check whether a state is defined on-board
	 * 
	 * @param state
	 *            name of the state
	 * @return true if a state with this name is registered
	 */
	public static boolean hasState(String state) {
		return stateConfigMap.containsKey(state);
	}

	/**
	 * When postInstall is registered the stored use_post_install flag is read, defaulting to true;
	 * otherwise the last cached value is returned, false if it was never read.
	 */
	public static boolean canUsePostInstallState() {
		if (hasState(POST_INSTALL)) {
			new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
			usePostInstallState = ZizeraPreferences.get("use_post_install", true).booleanValue();
		}
		return usePostInstallState;
	}

	/**
	 * initiate StateHandler instance on first load call, handling the
	 * entryApp and other states. For each state a StateConfig instance is
	 * placed in the Hashmap.
	 * 
	 * */
	public static void initAppStateHandler(JSONObject jsonObject) {
		// Each key is a state name and its value that state's config; registerState keeps the
		// first config for a name, so a later call cannot replace an existing state.
		try {
            Logger.log("jsonObject :: "+jsonObject);
			if (jsonObject != null) {
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Overwritten for each key, so after the loop it holds the last key the
					// iterator returned.
					Settings.appState = key;
					try {
						Object value = jsonObject.get(key);

						// value.toString() re-serializes the nested object so StateConfig can
						// parse it; a value that is not a JSON object yields a config with every
						// field null, which the listener later reports as an error.
						StateConfig config = new StateConfig(value.toString());
						StateHandler.getInstance().registerState(
								Settings.appState, config);
					} catch (JSONException e) {
						e.getMessage();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Does nothing when the manifest or its state handlers are missing; the handlers pass through
	 * their string form to become a JSONObject.
	 */
	public static void initAppStateHandler() {

		if (ZizeraApplication.getAppManifest() != null
				&& ZizeraApplication.getAppManifest().getStateHandlers() != null) {
			try {
				JSONObject jObject = new JSONObject(ZizeraApplication.getAppManifest()
						.getStateHandlers().toString().trim());
				initAppStateHandler(jObject);
			} catch (JSONException e) {
				Logger.error(e);
			}

		}
	}

	public void initializeStateHandler() {
		Logger.log("Inside state change event...3");
		AppEventDispatcher.listen(stateBackgroundEventListener);
	}

	/**
	 * After this the map is empty, so states must be registered again before changeState can send
	 * any event.
	 */
	public void removeStateHandler() {
		AppEventDispatcher.ignore(stateBackgroundEventListener);
		stateConfigMap.clear();
		callBack = null;
		instance = null;
	}

	/**
	 * Shared by all changeState calls: the listener reports to whichever callback is stored when
	 * it runs, and changeState(String) leaves the previous one in place.
	 */
	IServiceCallBack callBack = null;

	/**
	 * Registers a state unless a state with the same name is already
	 * registered.
	 * 
	 * @param name
	 *            name of the corresponding state
	 * @param config
	 *            StateConfig object
	 */
	public void registerState(String name, StateConfig config) {
		Logger.log("registerState data==>" + name + "===>" + config+" , "+stateConfigMap);
		if (!stateConfigMap.containsKey(name)) {
			stateConfigMap.put(name, config);
		}
	}

	/**
	 * Unlike the other overloads, sends the event even for an unregistered name, since the
	 * listener then uses the supplied config instead of the map.
	 */
	public void changeState(String name, StateConfig config, IServiceCallBack callBacks) {
		Logger.log("changeState data==>1 " + name + "  ===>"
				+ stateConfigMap.containsKey(name)+ "Map--"+stateConfigMap.toString());
		this.callBack = callBacks;
		AppEventDispatcher.notify(new ChangeStateEvent(name, config));
	}
	
	/**
	 * notify any UI component reside inside the application who is
	 * listening on this change state event.
	 * 
	 * @param state
	 *            a state with this name must be registered
	 */
	public void changeState(String state, IServiceCallBack callBacks) {
		Logger.log("changeState data==>2 " + state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--"+stateConfigMap.toString());
		this.callBack = callBacks;
		// An unregistered state sends no event, so the callback receives neither setData nor
		// onError.
		if (stateConfigMap.containsKey(state)) {
			AppEventDispatcher.notify(new ChangeStateEvent(state));
		}
	}
	
	/**
	 * options may carry subState and params that override the registered ones; the listener
	 * ignores them for postInstall and settings.
	 */
	public void changeState(String state,JSONObject options, IServiceCallBack callBacks) {
		Logger.log("changeState data==>2 " + state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--"+stateConfigMap.toString());
		this.callBack = callBacks;
		if (stateConfigMap.containsKey(state)) {
			AppEventDispatcher.notify(new ChangeStateEvent(state,options));
		}
	}

	/**
	 * notify any UI component reside inside the application who is
	 * listening on this change state event.
	 * 
	 * @param state
	 *            a state with this name must be registered
	 */
	public void changeState(String state) {
		Logger.log("changeState data==>3 " + state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--"+stateConfigMap.toString());
		if (stateConfigMap.containsKey(state)) {
			AppEventDispatcher.notify(new ChangeStateEvent(state));
		}
	}
	private BackgroundEventListener<ChangeStateEvent> stateBackgroundEventListener  = new BackgroundEventListener<ChangeStateEvent>(
            ChangeStateEvent.class) {
        @Override
        public void process(final ChangeStateEvent event) {
			Logger.log("Inside state change event..." + event.getState());
			String state = event.getState();
			StateConfig config;
			// An event built with a config uses it as is; otherwise the config registered under
			// the state name is looked up.
			if(event.getStateConfig() == null) {
				config = stateConfigMap.get(state);
			}else{
				config = event.getStateConfig();
			}
			// No config, or one with neither page id nor url, counts as failure and only reaches
			// onError.
			if (config != null && (config.getPageID()!=null || config.getUrl()!=null)) {
				if (!state.equals(POST_INSTALL)) {
					// Any state other than postInstall clears the stored use_post_install flag, so
					// canUsePostInstallState returns false afterwards.
					resetPostInstall();
				}
				config.getPagePattern();
                String pageId = config.getPageID();
                // The url is used as the page id when no page id is set; a config with only url
                // a.html loads page a.html.
                if(pageId == null && config.getUrl() != null) {
                    pageId = config.getUrl();
                    if (!state.equals(POST_INSTALL)) {
                        resetPostInstall();
                    }
                }
                String subState = config.getSubState();
                JSONObject paramsObject = config.getParamsObject();
                // postInstall and settings are never recorded in history and take no overrides
                // from options.
                if(!state.equals(POST_INSTALL) && !state.equals(SETTING)){
					JSONObject options = event.getOptions();
					if(options!=null){
						try{
							if(options.has("subState"))	subState = options.getString("subState");
						}catch (JSONException e){}
						try {
							if(options.has("params")) paramsObject = options.getJSONObject("params");
						} catch (JSONException ee) {
						}
					}
                    // Entries are marked as not opening a new activity, so AppHistory.back pops
                    // such a top entry and returns the one below; pushing the same page, subState
                    // and params twice in a row keeps one entry.
                    boolean isNewActivity = false;
                    ZUrl zUrl = new ZUrl(isNewActivity,pageId,subState,paramsObject);
                    AppHistory.getInstance().push(zUrl);
				}

				// Sent for every state with a usable config, postInstall and settings included.
				AppEventDispatcher.notify(new PageLoadEvent(pageId, subState, paramsObject, PageLoadEvent.EventType.CHANGE_STATE));
				Logger.log("Inside state PageLoadEvent..." + state);
				// setData(true) signals success; failures call onError with the default error code
				// and the text false.
				if (callBack != null) {
					callBack.setData(true);
				}
			} else {
				if (callBack != null) {
					callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
							"false");
				}
			}

		}
        };

	private void resetPostInstall() {
		// Writes the preference only when postInstall exists and canUsePostInstallState last found
		// the flag set.
		if (hasState(POST_INSTALL) && usePostInstallState) {
			new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
			ZizeraPreferences.put("use_post_install", false);
		}
	}
}

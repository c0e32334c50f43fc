/*
 * Reads search parameters from a JSON selector, checks them and passes the query to the search
 * object that ZizeraSearchManager returns for the chosen mode and model. Results and errors from
 * that search go back through the caller's callback. Both query overloads end in doSearch. A
 * JSONException while reading the selector is logged and reported through onError with
 * DEFAULT_ERROR.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.search.SearchMode;
import com.ec.zizera.internal.search.ZizeraSearchManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraSearchService implements ISearchService{
	
	final public static String MODE = "mode";
	final public static String QUERY = "q";
	final public static String MODEL_NAME = "model_name";
	final public static String SEARCH_SCOPE = "scope";
	
	@Override
	public void query(JSONObject selector, DefaultServiceCallback callBack) {
		query(selector, null, callBack);
	}

	@Override
	public void query(JSONObject selector, JSONObject options,DefaultServiceCallback callBack) {
		Logger.log("query json input:"+selector);
		try {
			String searchScope = null;
			if(selector.has(SEARCH_SCOPE))
				searchScope = selector.getString(SEARCH_SCOPE);
			String queryText = null;
			if(selector.has(QUERY))
				queryText = selector.getString(QUERY);
			String modelName = null;
			if(selector.has(MODEL_NAME))
				modelName = selector.getString(MODEL_NAME);
			// Mode falls back to "offline" when the selector has no "mode" key, and offline mode
			// makes a scope mandatory in doSearch.
			String modeTxt ="offline";
			if(selector.has(MODE))
				modeTxt = selector.getString(MODE);
			Logger.log("query searchScope:"+searchScope);
			Logger.log("query input:"+queryText);
			doSearch(selector, modeTxt, modelName, searchScope, queryText, callBack);
			
		} catch (JSONException e) {
			Logger.error(e);
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
		}
	}
	
	public void doSearch(JSONObject selector,String modeTxt,String modelName,String searchScope ,String queryText,final DefaultServiceCallback callBack){
		
		try {
			SearchMode mode= SearchMode.OFFLINE;
			// Only "online", in any letter case, selects ONLINE; for example "ONLINE" goes online
			// but "web" stays offline.
			if(modeTxt!=null && modeTxt.equalsIgnoreCase("online")){
				mode = SearchMode.ONLINE;
			}
			// Scope is required only offline: mode "online" with no scope still searches, while
			// offline with scope "" stops here.
			if((searchScope==null || searchScope.equalsIgnoreCase(""))&&mode==SearchMode.OFFLINE){
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Scope is missed");
				return;
			}
			if(queryText==null){
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Query is missed");
				return;
			}
			if(queryText.contains("~")){
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid special characters in query");
				return;
			}
			
			// Each check above returns before the search is built, so the callback gets one error
			// and no data. The wrapper passes results on as data.toString() and forwards errors
			// unchanged.
			ZizeraSearchManager.getSearch(mode, modelName, selector).query(searchScope, queryText, new IServiceCallBack() {
				
				@Override
				public void setData(Object data) {
					try{
					callBack.setData(data.toString());
					}catch(Exception ee){
						
					}
				}
				
				@Override
				public void onError(int code, String message) {
					callBack.onError(code, message);
				}
			});
			
		} catch (Exception e) {
			Logger.error(e);
		}
		
	}

}

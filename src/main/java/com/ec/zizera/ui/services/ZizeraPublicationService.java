/*
 * Builds queries for the app's object service and relays its answers: publication lists and single
 * publications from the labels/publications collection, product details from products, and, in
 * deprecated methods, widget_instance records. Shorter overloads read app.localeId and
 * app.regionId from UserPreferences and pass them to fuller ones. Publication queries filter on
 * status Published, the locale and the online/offline window, sorted by online; list results also
 * pass through CustomFieldController before reaching the caller. An exception thrown while
 * building or sending a query is caught and not passed to the callback.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.CustomFieldController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraPublicationService implements IPublicationService {

	@Override
	public void getPublicationsList(final DefaultServiceCallback callback) {
		try {
			Logger.log("ECS:::");
			getPublicationsList(null, callback);
		} catch(Exception ignore_err) {}
	}
	
	@Override
	public void getPublicationsList(final String select, final DefaultServiceCallback callback) {
		try {
			Logger.log("ECS:::");
			String locale = UserPreferences.get("app.localeId");
			String region = UserPreferences.get("app.regionId");
			Logger.log("ECS:::locale:"+locale+";region:"+region);
			getPublicationsList(locale, region, select, callback);
		} catch(Exception ignore_err) {}
	}
	
	/**
	 * scope travels inside the query; the three-argument find gives the object service null
	 * options, so its remote provider is built with no scope of its own.
	 */
	public void getPublicationsList(String locale, String scope, String select, final DefaultServiceCallback callback) {
		try {
			final JSONObject query = new JSONObject();
			// The where array mixes objects with percent-encoded condition strings, %20 standing
			// for a space; a null locale makes put drop the key, leaving whereClause2 empty.
			JSONArray where = new JSONArray();
			JSONObject whereClause1 = new JSONObject();

			whereClause1.put("status", "Published");
			JSONObject whereClause2 = new JSONObject();
			whereClause2.put("locale", locale);
			
			where.put(whereClause1);
			where.put("online%20lte%20datetime(now)");
			where.put("offline%20gte%20datetime(now)");
			where.put(whereClause2);
			
			query.put("scope", scope);
			query.put("sortBy", "online");
			query.put("where", where);
			// select is added only when non-empty, so null or "" leaves the key out.
			if (select != null && !select.isEmpty()) {
				query.put("select", select);
			}
			ZizeraApp.Services.getObjectService().find("labels/publications/device_types:mobile,platforms:android", query, new DefaultServiceCallback() {
				
				@Override
				public void setData(Object data) {
					try {
						// One custom-field entry: base_path-field and cover_page-field name paths
						// inside asset_info, id is thumbUrl and type is dynamic; transform gets
						// this config with the result's string form.
						JSONObject baseUrlMapping = new JSONObject();
            	        baseUrlMapping.put("base_path-field", "asset_info.base_path");
            	        baseUrlMapping.put("cover_page-field", "asset_info.cover_page.path");
            	        baseUrlMapping.put("id", "thumbUrl");
            	        baseUrlMapping.put("type","dynamic");
            	        JSONArray baseUrlMapConfig = new JSONArray().put(baseUrlMapping);
            	        JSONObject config = new JSONObject();
            	        config.put("customFields", baseUrlMapConfig);

						// On a JSONException or ZException the callback gets an error instead of
						// data.
						callback.setData(CustomFieldController.transform(config,data.toString()));
					} catch (JSONException e) {
						// JSON errors are reported as DEFAULT_ERROR with the exception message; a
						// ZException keeps its own code.
						callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
					} catch (ZException e) {
						e.printStackTrace();
						callback.onError(e.getCode(), e.getMessage());
					}
				}
				
				@Override
				public void onError(int code, String errorMessage) {
					callback.onError(code, errorMessage);
				}

			});
		} catch(Exception err) {
			// Only this overload logs the failure; the callback is not called.
			Logger.error(err.getMessage());
		}
	}
	
	@Override
	public void getPublications(String pubID, String scope, final DefaultServiceCallback callback){
		try {
			String locale = UserPreferences.get("app.localeId");
			Logger.log("ECS:::locale:"+locale+";region:"+UserPreferences.get("app.regionId")+";scope:"+scope);
			final JSONObject query = new JSONObject();
			JSONObject whereClause1 = new JSONObject();
			whereClause1.put("status", "Published");
			whereClause1.put("id", pubID);
			JSONObject whereClause2 = new JSONObject();
			whereClause2.put("locale", locale);
			JSONArray where = new JSONArray();
			where.put(whereClause1);
			where.put(whereClause2);
			where.put("online%20lte%20datetime(now)");
			where.put("offline%20gte%20datetime(now)");
			query.put("scope", scope);
			query.put("sortBy", "online");
			query.put("where", where);
			ZizeraApp.Services.getObjectService().find("labels/publications/device_types:mobile,platforms:android", query, new DefaultServiceCallback() {
				
				@Override
				public void setData(Object data) {
					callback.setData(data);
				}
				
				@Override
				public void onError(int code, String errorMessage) {
					callback.onError(code, errorMessage);
				}
			});
		} catch(Exception ignore_err) {}
	}

	@Override
	public void getProductsDetails(String scope, DefaultServiceCallback callback) {
		try {
			// The string parameter named scope is used as the id filter value; the scope actually
			// sent is the locale, set in the four-argument overload.
			getProductsDetails(new JSONObject().put("id", scope), null, callback);
		} catch(Exception ignore_err) {}
	}
	
	@Override
	public void getProductsDetails(String scope, String select, DefaultServiceCallback callback) {
		try {
			getProductsDetails(new JSONObject().put("id", scope), select, callback);
		} catch(Exception ignore_err) {}
	}
	
	@Override
	public void getProductsDetails(JSONObject query, DefaultServiceCallback callback) {
		getProductsDetails(query, null, callback);
	}
	
	@Override
	public void getProductsDetails(JSONObject query, String select, DefaultServiceCallback callback) {
		try {
			JSONObject req = new JSONObject();
			req.put("where", query);
			// select is added only when non-empty.
			if (select != null && select.length() > 0) {
				req.put("select", select);
			}
			String locale = UserPreferences.get("app.localeId");
			UserPreferences.get("app.regionId");
			
			// The query is wrapped under where; the options carry a scope but no store key, so
			// ZizeraObjectService picks its remote provider with the locale as scope.
			ZizeraApp.Services.getObjectService().find("products", req, new JSONObject().put("scope", locale), new DefaultServiceCallback() {
				
				@Override
				public void setData(Object data) {
					callback.setData(data);
				}
				
				@Override
				public void onError(int code, String errorMessage) {
					callback.onError(code, errorMessage);
				} 
			});
		} catch(Exception ignore_err) {}
	}
	
	@Deprecated
	public void getProducts(String pubID, String pageID, DefaultServiceCallback callback){
		try {
			Logger.log("ECS:::");
			String locale = UserPreferences.get("app.localeId");
			String region = UserPreferences.get("app.regionId");
			Logger.log("ECS:::locale:"+locale+";region:"+region);
			getProducts(locale, region, pubID, pageID, callback);
		} catch(Exception ignore_err) {}
	}
	
	@Deprecated
	public void getProducts(String locale, String region, String pubID, String pageID, DefaultServiceCallback callback){
		try {
			final JSONObject query1 = new JSONObject();
			JSONObject whereClause = new JSONObject();
			whereClause.put("page_id", pageID);
			whereClause.put("pub_id", pubID);
			query1.put("scope", region);
			query1.put("where", whereClause);
			ZizeraApp.Services.getObjectService().find("widget_instance", query1, new DefaultServiceCallback() {
				
				@Override
				public void setData(Object data) {
					callback.setData(data);
				}
				
				@Override
				public void onError(int code, String errorMessage) {
					callback.onError(code, errorMessage);
				}
			});
		} catch(Exception ignore_err) {}
	}
}

/*
 * Builds one provider instance per known service id into a shared static map, returns them by id
 * and lets other code register extra providers. Call order matters: initialiseProviders puts
 * entries unconditionally, so it replaces anything registered earlier under the same id. A
 * registerService call made after it cannot replace a built-in provider.
 */
package com.ec.zizera.ui.services;

import java.util.HashMap;

/**
 * Service factory. Creates the service providers and keeps them in a map by id.
 * 
 */
public final class ZizeraServiceFactory {

	private static final String[] services = {
			"app", 
			"objects", 
			"resources", 
			"analytics", 
			"share", 
			"history", 
			"counters", 
			"messages",
			"map",
			"search",
			"layers",
			"notifications"
			};

	// Static access only
	private ZizeraServiceFactory() {
	}

	private static HashMap<String, Object> providerMap = new HashMap<String, Object>(
			services.length);

	public static void initialiseProviders() {

		// Only ids with a branch get an entry; "messages" has none here, so
		// getProvider("messages") is null until registerService supplies one.
		for (String id : services) {
			if (id.equals("app")) {
				providerMap.put(id, new ZizeraAppService());
			} else if (id.equals("objects")) {
				providerMap.put(id, new ZizeraObjectService());
			}else if (id.equals("analytics")) {
				providerMap.put(id, new ZizeraAnalyticsService());
			} else if (id.equals("resources")) {
				providerMap.put(id, new ZizeraResourceService());
			} else if (id.equals("share")) {
				providerMap.put(id, new ZizeraShareService());
			} else if (id.equals("history")) {
				providerMap.put(id, new ZizeraAppHistoryService());
			} else if (id.equals("counters")) {
				providerMap.put(id, new ZizeraAppCounterService());
			} else if (id.equals("map")) {
				providerMap.put(id, new ZizeraMapService());
			} else if (id.equals("search")) {
				providerMap.put(id, new ZizeraSearchService());
			} else if (id.equals("layers")) {
				providerMap.put(id, new ZizeraLayerService());
			}else if (id.equals("notifications")) {
				providerMap.put(id, new ZizeraNotificationService());
			}
		}
	}

	/**
	 * Returns null for any id with no entry, including every id before initialiseProviders has
	 * run.
	 */
	public static Object getProvider(String id) {

		return providerMap.get(id);
	}

	public static void registerService(String id,Object serviceObj) {

		/* Register only if no service exists for this id yet */
		if(!providerMap.containsKey(id)){
			providerMap.put(id, serviceObj);
		}
	}

}

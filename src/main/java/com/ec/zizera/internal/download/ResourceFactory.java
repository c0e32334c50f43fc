/*
 * Picks the Resource implementation for a request: a URL, with or without options, gets a
 * ResourceDownloader, and a resource-set JSON object gets a ZizeraResourceSetDownloader.
 */
package com.ec.zizera.internal.download;

import org.json.JSONObject;

public final class ResourceFactory {
	
	public static Resource getResource(String url){
		return new ResourceDownloader(url);
	}
	
	public static Resource getResource(String url,JSONObject options){
		return new ResourceDownloader(url,options);
	}

	public static Resource getResource(JSONObject resourceSet){
		return new ZizeraResourceSetDownloader(resourceSet);
	}
}

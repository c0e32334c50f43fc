package com.ec.zizera.ui.services;

import com.ec.zizera.ZizeraWorkspace;
import com.ec.zizera.internal.download.ResourceFactory;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

public class ZizeraResourceService implements IResourceService {
		
	/**
	 * Each call returns a new workspace instance.
	 */
	public static ZizeraWorkspace getWorkspace(){
		return new ZizeraWorkspace();
	}
	
	/**
	 * Fetches the resource through its resource handler.
	 * 
	 * @param resource 		string representing resource url
	 * @param callback 		callback for the result
	 */
	public void get(String resource, DefaultServiceCallback callback) {
		Logger.log("Insdie downloading images::"+resource);
		ResourceFactory.getResource(resource).get(callback);
	}

	@Override
	public void get(String resource, JSONObject options, DefaultServiceCallback callback) {
		Logger.log("Insdie downloading images::"+resource);
		ResourceFactory.getResource(resource, options).get(callback);
	}

	@Override
	public void remove(String resource, DefaultServiceCallback callback) {
		ResourceFactory.getResource(resource).remove(callback);
	}

	/**
	 * Fetches the content of a resource.
	 * 
	 * @param resource 		string representing resource url
	 * @param options 		json object detailing additional options
	 * @param callback		callback returning the string content
	 */
	@Override
	public void getContent(String resource, JSONObject options, DefaultServiceCallback callback) {
		// Options go to the factory, so they can affect which resource handler is built.
		ResourceFactory.getResource(resource, options).getContent(callback);
	}
	
	@Override
	public void downloadResourceSet(JSONObject resourceSet, DefaultServiceCallback callback) {
		Logger.log("getResourceSet images::"+resourceSet);
		ResourceFactory.getResource(resourceSet).get(callback);
	}
	
	@Override
	public void downloadResourceSets(JSONObject resourceSet, DefaultServiceCallback callback) {
		Logger.log("getResourceSet images::"+resourceSet);
		ResourceFactory.getResource(resourceSet).get(callback);
	}

	@Override
	public void setExpiry(String resource, JSONObject data, DefaultServiceCallback callback) {
		ResourceFactory.getResource(resource).setExpiry(data, callback);
	}

	@Override
	public void download(String resource, JSONObject options,DefaultServiceCallback callback) {
		Logger.log("Insdie downloading images::"+resource);
		ResourceFactory.getResource(resource).download(options,callback);
	}

}

/*
 * Queues the download of a resource set described by a JSON object with id, baseUri, publicationId
 * and optional items. The constructor parses those keys and, when a required one is missing,
 * raises a download-status event carrying an error and a remove flag. get validates the id,
 * reports the stored status when there is nothing to download, checks offline mode and the
 * network, then hands the items to a background job: a publication page queue when the first item
 * is an object, a plain asset queue otherwise. The other Resource operations do nothing here.
 */
package com.ec.zizera.internal.download;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.ResourceModel;
import com.ec.zizera.internal.db.DownloadStatusHelper;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.AddToDownloadQueueJob;
import com.ec.zizera.internal.jobs.AddToPublicationDownloadQueue;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.publications.PublicationMap;
import com.ec.zizera.publications.ResoursesDownloadEvent;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraResourceSetDownloader implements Resource {

	final static String TAG="ResourceSetDownloader :=";
	/**
	 * Set to "app.download.status." plus the set id; raiseEvent publishes status objects under
	 * this name.
	 */
	private String eventName;
	/**
	 * JSON keys of the resource-set description; ITEMS is also the nested key that getItemCount
	 * counts.
	 */
	private interface KEYS{
		String ID = "id";
		String BASE_URI = "baseUri";
		String ITEMS = "items";
		String PUBID = "publicationId"; 
	}
	
	private String ID;
	private String baseUri;
	private JSONArray itemsToDownload;
	private static JSONObject resourceData;
	private String publicationId;
	
	JSONObject resourceSet;
	
	/**
	 * Keys are read in the order id, baseUri, items, publicationId; a failure leaves that field
	 * and every later one null, and eventName is set only once id has been read.
	 */
	public ZizeraResourceSetDownloader(JSONObject resourceSet) {
		
		try {
			this.resourceSet = resourceSet;
			ID = resourceSet.getString(KEYS.ID);
			this.eventName = "app.download.status."+ID;
			baseUri = resourceSet.getString(KEYS.BASE_URI);
			if(resourceSet.has(KEYS.ITEMS)){
				itemsToDownload = resourceSet.getJSONArray(KEYS.ITEMS);
			}
			publicationId=resourceSet.getString(KEYS.PUBID);
			Logger.log("ID :-"+ID + " BaseURl :-"+baseUri +"items :-"+itemsToDownload);
		} catch (JSONException e) {
			// The error event carries the code derived from the exception, status -1 and remove
			// true.
			Network.HttpResponse response = ZError.getHttpResponseByException(e);
			 JSONObject obj = new JSONObject();
			 try {
				obj.put("error", response.getErrorCode());
				obj.put("status", -1);
				obj.put("remove", true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			this.raiseEvent(obj);
		}
		
	}
	
	/**
	 * Checks run in order and the first failure ends the call; an id that is null, empty or
	 * contains a dot is rejected even before the empty-items case, which only reports the current
	 * status.
	 */
	@Override
	public void get(IServiceCallBack callback) {
		
		if(ID == null || ID.isEmpty() || ID.contains(".")){
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Id cannot be null or empty and can only include alphanumeric characters, - or _ " );
			return;
		}
		if(itemsToDownload == null || itemsToDownload.length() ==0){
			this.updateStatus(callback);
			return;
		}
		//This is check if the offline_mode is true don't start downloading
		if(AppManager.isOfflineMode()){
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_APP_OFFLINE_MODE"));
			return;
		}
		//If no network,cannot start download
		if(!(NetworkManager.isNetworkAvailable())){
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.NO_NETWORK_ALERT_TEXT"));
			return;
		}
		
		try {
			// The type of the first item alone picks the branch.
			if(itemsToDownload.get(0) instanceof JSONObject){
				//Job in Queue Job manager for downloading Page
				Logger.log("Adding in download queue for page download "+ID +" , "+itemsToDownload);
				PublicationMap.link(publicationId, ID);
				if(itemsToDownload !=null && ID !=null){
					// The job manager is chosen by a tag built from the set id, and the total item
					// count is stored for the set before the job is queued.
					String tag = ZizeraJobManager.getJobID(ID, ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
					int totalCount = getItemCount(itemsToDownload);
					DownloadStatusHelper.updateTotalCount(ID, totalCount );
					ZizeraJobManager.getJobManager(tag).addJobInBackground( new AddToPublicationDownloadQueue(ID,baseUri,itemsToDownload));
				}
				callback.setData(true);

			}else{
				Logger.log("Adding in download queue for image download");
				// A ResourceModel of type RESOURCE is saved with the item count, the queue job is
				// added, and the callback gets the folder path for the set, ending in "/".
				new ResourceModel(ID, itemsToDownload.length(), 0, 0, ResourceModel.TYPE.RESOURCE).save();
				ZizeraDownloadManager.getDownloadManager().addJob("add_to_queue", new AddToDownloadQueueJob(ID,baseUri,itemsToDownload));
				JSONObject responseData = new JSONObject();
				try {
					responseData.put("path",Settings.getAssetPath(ID) + "/");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.setData(responseData);
			}
		} catch (JSONException e) {
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
		}
	}
	
	private void raiseEvent(JSONObject obj){
		Logger.log("Inside raiseEvent "+ this.eventName +" , "+obj);
		AppEventDispatcher.notify(new ApplicationEvent(this.eventName, obj));
	}
	/**
	 * Looks up the stored download status for the event's parent id, publishes it on this set's
	 * event name and also hands it to the callback; no stored status gives a "Resources not found"
	 * error.
	 */
	private void updateStatus(IServiceCallBack callback){
		try {
		 ResoursesDownloadEvent  event =new ResoursesDownloadEvent(ID);
		 event.setStatus(0);
		 JSONObject resourceObject = DownloadStatusHelper.getDownloadStatusJsonObject(event.getParentID());
		 if(resourceObject!= null){
			 Logger.log("ECS:updateStatus:: object:" +resourceObject);
			 this.raiseEvent(resourceObject);
			 callback.setData(resourceObject);
		 }else{
			 callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"Resources not found");
		 }
		} catch (Exception e) {
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
		}
	}
	
	/**
	 * download, getContent, remove and setExpiry do nothing for a resource set and never invoke
	 * the callback.
	 */
	@Override
	public void download(JSONObject options, IServiceCallBack callback) {
		
	}

	@Override
	public void getContent(IServiceCallBack callback) {
		
	}

	
	@Override
	public void remove(IServiceCallBack callback) {
	
	}
	
	/**
	 * Adds the length of each entry's nested items array, or 1 for an entry with a bundle key and
	 * no items; other entries add nothing. Example: [{items:[a,b,c]}, {bundle:x}, {name:y}] gives
	 * 3 + 1 + 0 = 4. A non-object entry throws JSONException.
	 */
	public static int getItemCount(JSONArray items) throws JSONException{
		int totalCount = 0;
		for(int i=0;i<items.length();i++){
			JSONObject item = items.getJSONObject(i);
			if(item.has(KEYS.ITEMS)){
				totalCount = totalCount + item.getJSONArray(KEYS.ITEMS).length();
			}else if(item.has("bundle")){
				totalCount = totalCount+1;
			}
		}
		
		return totalCount;
	}
	
	@Override
	public void setExpiry(JSONObject expiry, DefaultServiceCallback callback) {

	}
}

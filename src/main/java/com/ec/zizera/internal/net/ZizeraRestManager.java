/*
 * Validates REST requests and queues each as a ZizeraRestServiceJob on the REST job manager,
 * passing the callback along with the job. Every get, post and delete overload runs canExecute
 * first. When a check fails, the callback's onError is called at once on the calling thread and
 * nothing is queued. The overloads differ only in which job constructor they call: with headers, a
 * tag, a base URL, a login flag, or fields with an HTTP method.
 */
package com.ec.zizera.internal.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.jobs.ZizeraRestServiceJob;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;

public final class ZizeraRestManager {

	private static ZizeraRestManager instance;
	
	private ZizeraRestManager(){ }
	
	public static ZizeraRestManager getRestManager(){
		
		// Lazily creates the single instance under the class lock, so concurrent first calls share
		// one object.
		synchronized (ZizeraRestManager.class) {
			if(instance == null)
				instance = new ZizeraRestManager();
		}
		
		return instance;
	}
	
	public void get(@NonNull String url,@NonNull ZRestCallback<String> callback){
		
		if(!canExecute(url, callback))
			return;
		
		Logger.log("ZizeraRest_ inside get("+url+")");
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url,callback));
	}
	
	public void get(@NonNull String url,HashMap<String,String> headers,@NonNull ZRestCallback<String> callback){
		
		if(!canExecute(url, callback))
			return;
		
		Logger.log("ZizeraRest_ inside get("+url+")");
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url,headers,callback));
	}
	
	public void get(@NonNull String url,@Nullable HashMap<String,String> headers,
			@NonNull String tag,@NonNull ZRestCallback callback){
		
		if(!canExecute(url, callback))
			return;
		
		Logger.log("ZizeraRest_ inside get("+url+","+headers+","+tag+")");
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url, tag, headers, callback));
	}
	
	public void get(@NonNull String url, @NonNull String tag,@NonNull ZRestCallback callback){
		
		if(!canExecute(url, callback))
			return;
		
		Logger.log("ZizeraRest_ inside get("+url+","+tag+")");
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url, tag, null, callback));
	}
	
	/**
	 * Only url goes through canExecute; baseUrl is passed to the job as given.
	 */
	public void get(String baseUrl,@NonNull String url,@Nullable HashMap<String,String> headers,
			@NonNull String tag,boolean isLogin,@NonNull ZRestCallback callback){
		
		if(!canExecute(url, callback))
			return;
		
		Logger.log("ZizeraRest_ inside get("+url+","+headers+","+tag+")");
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(baseUrl,url, tag, headers,isLogin,callback));
	}
	
	public void post(@NonNull String url,@NonNull HashMap<String,String> fields,@NonNull ZRestCallback<String> callback){
		
		if(!canExecute(url, callback))
			return;
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url,ZizeraRestServiceJob.HTTP_METHOD.POST,fields,callback));
	}
	
	public void post(@NonNull String url,@NonNull HashMap<String,String> fields,boolean isLogin,@NonNull ZRestCallback<String> callback){
		
		if(!canExecute(url, callback))
			return;

		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url,ZizeraRestServiceJob.HTTP_METHOD.POST,fields,isLogin,callback));
	}
	
	public void delete(@NonNull String url,@NonNull HashMap<String,String> headers,@NonNull ZRestCallback<Boolean> callback){
		
		if(!canExecute(url, callback))
			return;
		
		ZizeraJobManager.getRestJobManager().addJobInBackground(new ZizeraRestServiceJob(url,ZizeraRestServiceJob.HTTP_METHOD.DELETE,headers,callback));
	}
	
	private boolean canExecute(String url, ZRestCallback callback){
		
		if ((!url.startsWith("http") && !url.startsWith("https"))||url.contains("null")) {

			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
					ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));

			return false;
		}
		
		// Reads NetworkManager's cached state, which changes only when the connectivity receiver
		// or a forced check updates it.
		if(!NetworkManager.isNetworkAvailable()){
			
			callback.onError(ERRORCODE.NO_NETWORK.getCode(),
					ResourceLoader.getString("dialogue.NO_INTERNET"));
			
			return false;
		}
		
		// Offline mode is reported with the generic error code but with its own message text.
		if(AppManager.isOfflineMode()){
			
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
					ResourceLoader.getString("dialogue.ZIZERA_APP_OFFLINE_MODE"));
			
			return false;
		}
		return true;
	}
	
	private boolean canExecute(String baseUrl, String url, ZRestCallback callback){
		
		if ((!url.startsWith("http") && !url.startsWith("https"))||url.contains("null")) {

			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
					ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));

			return false;
		}
		
		if(!NetworkManager.isNetworkAvailable()){
			
			callback.onError(ERRORCODE.NO_NETWORK.getCode(),
					ResourceLoader.getString("dialogue.NO_INTERNET"));
			
			return false;
		}
		
		if(AppManager.isOfflineMode()){
			
			callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(),
					ResourceLoader.getString("dialogue.ZIZERA_APP_OFFLINE_MODE"));
			
			return false;
		}
		return true;
	}
}

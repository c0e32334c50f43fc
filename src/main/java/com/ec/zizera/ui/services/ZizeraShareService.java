package com.ec.zizera.ui.services;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.event.RegisterShareProviderEvent;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.share.ShareProvider;
import com.ec.zizera.share.SocialShareHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service class for populating sharable data
 *
 */

public class ZizeraShareService extends ShareProvider {

	private static final String DEFAULT_PROVIDER = "system";
	/**
	 * Shared by all instances and created on first registration.
	 */
	private static ArrayList<ShareProvider> mProviders;
	/**
	 * The provider names listed in the app manifest, sent at launch.
	 */
	private static JSONArray mManifestProviders = new JSONArray();

	public static final BackgroundEventListener<RegisterShareProviderEvent> sRegisterShareProviderListener = new BackgroundEventListener<RegisterShareProviderEvent>(RegisterShareProviderEvent.class) {
		@Override
		public void process(RegisterShareProviderEvent event) {
			if (event.getProviders() != null) {
				mManifestProviders = event.getProviders();
			}
		}
	};

	public ZizeraShareService() {
		super();
	}

	/**
	 * A provider whose class is already registered is not added again, so a later start does
	 * not make it receive every share twice.
	 */
	public static void registerProvider(ShareProvider provider) {
		if(mProviders==null){
			mProviders = new ArrayList<ShareProvider>();
		}
		for(ShareProvider registered: mProviders){
			if(registered.getClass()==provider.getClass()){
				return;
			}
		}
		mProviders.add(provider);
	}

	
	/**
	 * Always reports through setData; after a failure the callback gets onError first, then
	 * setData(false).
	 */
	public void shareTo(String type, JSONObject jsonParams,final DefaultServiceCallback callBack){
		
		if(doShare(type, jsonParams, DEFAULT_PROVIDER,callBack)){
			callBack.setData(true);
		}else{
			callBack.setData(false);
		}
	}
	
	@Override
	public void shareTo(String type, JSONObject jsonParams,String provider, final DefaultServiceCallback callBack) {
		if(doShare(type, jsonParams, provider,callBack)){
			callBack.setData(true);
		}else{
			callBack.setData(false);
		}
	}
	public static boolean doShare(String type, JSONObject jsonParams,
			String provider,final DefaultServiceCallback callBack){

		// A null provider or "system", in any case, goes to the built-in handler; a missing title,
		// displayThumbURL or imagePath is passed as an empty string.
		if(provider==null||provider.toLowerCase().equals(DEFAULT_PROVIDER))
		{
			try {
			String displayThumbUrl = "";
			String title = "";
			String imagePath = "";
			if(jsonParams.has("title")){
				title = jsonParams.getString("title");
			}
			if(jsonParams.has("displayThumbURL")){
				displayThumbUrl = jsonParams.getString("displayThumbURL");
			}
			if(jsonParams.has("imagePath")){
				imagePath = jsonParams.getString("imagePath");
			}
			SocialShareHandler.shareTo(displayThumbUrl, type, title, imagePath);
			} catch (Exception e) {
				Logger.error(e.getMessage());
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),e.getMessage());
				return false;
			}
			} else {
			// Only a provider the manifest lists is valid.
			if( mProviders==null || mProviders.size()<1 || !mManifestProviders.toString().toLowerCase().contains(JSONObject.quote(provider.toLowerCase()))){
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"Invalid provider");
				return false;
			}
			try{
				// Every registered provider gets the call with the requested provider name; an
				// exception here is reported through onError and this branch returns false.
				for(ShareProvider sp: mProviders){
					sp.shareTo(type, jsonParams, provider, callBack);
				}
			}catch(Exception ee){
				Logger.error(ee.getMessage());
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),ee.getMessage());
				return false;
			}
		}

		return true;
	}


}

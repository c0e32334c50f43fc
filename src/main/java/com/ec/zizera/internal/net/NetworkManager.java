/*
 * Tracks whether the device has an active network and dispatches ONLINE or OFFLINE application
 * events. All state is static and shared by every caller. mState caches the last known result and
 * is kept current by a connectivity broadcast receiver once startMonitor registers it. mContext is
 * set only by the constructor, which getInstance runs lazily. isNetworkAvailable() answers from
 * the cache and fills it once if it is empty; isNetworkAvailable(true) queries the system every
 * time and, on first use, sets up the instance, the cache and the monitor.
 */
package com.ec.zizera.internal.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private static Context mContext;
    private static NetworkState mState;
    private static boolean mIsMonitoring;
    
    private static NetworkManager mInstance = null;
    
    private static NetworkInfo mNetworkInfo ;
    
	private static boolean mIsConnected = true;


    /**
     * Overwrites the shared static context each time an instance is built; init reads it.
     */
    public NetworkManager(Context pContext) {
        mContext = pContext;
    }
    
    public static NetworkManager getInstance(){
    	
    	if(mInstance == null)
    		mInstance = new NetworkManager(ZizeraApplication.getContext());
    	
    	return mInstance;
    }
    
	/**
	 * Forces a live connectivity check, which may also start monitoring, before announcing the
	 * result.
	 */
	public static void notifyStatusEvent(){
		
		notifyStatusEvent(isNetworkAvailable(true));
	}
    
    public static void notifyStatusEvent(boolean isConnected) {
    	
        // Both events carry the same payload, remove false and networkmanager true; only the event
        // name depends on the connection state.
        JSONObject lJsonObject = new JSONObject();
        
        try {
        	
        	if (!isConnected) {
        		
        		lJsonObject.put("remove", false);
        		lJsonObject.put("networkmanager", true);
        		
        		AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.OFFLINE.toString(),lJsonObject));
        		
        	} else {
        		
        		lJsonObject.put("remove", false);
        		lJsonObject.put("networkmanager", true);
        		
        		AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.ONLINE.toString(),lJsonObject));
        		
			}
        	
        	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * On each connectivity change it re-reads the active network, updates the cached state and
     * dispatches the matching event, then stores the network info carried by the broadcast.
     */
    static BroadcastReceiver networkMonitor = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("Network Listener", "Network Type Changed");

            boolean lIsConnected = isInternetConnected();
            mState = (lIsConnected ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED);
            
            notifyStatusEvent(lIsConnected);
            
            mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            Logger.log("Network Listener: mState: " + mState + ":mNetworkInfo:" + mNetworkInfo);

        }
    };


    public static void startMonitor(Context pContext) {


        Logger.log("Monitor ~ :" + mIsMonitoring);
        
        try {
        	
        	IntentFilter lfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // An IllegalArgumentException from registration is logged rather than propagated; the
            // monitoring flag is set either way.
            pContext.registerReceiver(networkMonitor, lfilter);
        	
            
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		}
        
        mIsMonitoring = true;
    }

    public static void stopMonitor(Context pContext) {
    	
        Logger.log("Monitor ~ :" + mIsMonitoring);

        // Unregistering is tried only while the flag is set. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and that is logged here.
        if (mIsMonitoring) {
            
        	try {
        		
                pContext.unregisterReceiver(networkMonitor);
                
			} catch (IllegalArgumentException e) {
				Logger.error(e);
			}
        }
        
        mIsMonitoring = false;
    }

    public static boolean isNetworkAvailable() {
    	
        boolean lResult = false;

        // The first call with an empty cache queries the system. Later calls return the cached
        // value until the receiver or a forced check replaces it.
        if (mState == null) {
            mState = (isInternetConnected() ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED);
        }
        lResult = (mState == NetworkState.CONNECTED);

        return lResult;
    }
    
    public static boolean isNetworkAvailable(boolean pForce) {
    	
        boolean lResult = false;

		// Any exception is swallowed. The method then returns false, or the live result if the
		// query had already finished, and the cache is left unchanged.
		try {

			if (pForce) {

				lResult = isInternetConnected();
				
				// getInstance must run before init, because init reads mContext and only the
				// constructor sets it; the monitor then keeps mState current.
				if(mState == null || mInstance == null){
					getInstance();
					init();
					startMonitor(ZizeraApplication.getContext());
				}
				
				mState = (lResult ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED);

			} else {
				lResult = isNetworkAvailable();
			
			}
			
		} catch (Exception e) {
		}

        return lResult;
    }

    private static boolean isInternetConnected() {
    	
		ConnectivityManager lConnectivityManager = (ConnectivityManager) ZizeraApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();

		// isConnectedOrConnecting counts a network that is still connecting as available; no
		// active network means not connected.
		boolean lConnected = (lNetworkInfo != null && lNetworkInfo.isConnectedOrConnecting());

		Logger.log("isNetworkAvailable ~ mState:" + mState + ";mNetworkInfo:"
				+ mNetworkInfo + ";isConnected:" + lConnected);
		
		return lConnected;
    }
    
    public static NetworkState getNetworkState(){
    	
    	return mState;
    }
    
    public static boolean isConnected(){
    	return mIsConnected;
    }

	public NetworkInfo getNetworkInfo() {
		
		return mNetworkInfo;
	}
	
	public static void init() {
		
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo lNetworkInfo = cm.getActiveNetworkInfo();
		boolean lConnected = (lNetworkInfo != null && lNetworkInfo
				.isConnectedOrConnecting());
		
		if (lConnected) {

			mState = NetworkState.CONNECTED;

		} else mState = NetworkState.NOT_CONNECTED;
		
	}

}

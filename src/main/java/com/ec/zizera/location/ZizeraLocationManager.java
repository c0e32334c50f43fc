/*
 * Tracks the device position through the platform location service and answers distance,
 * directions and country lookups from it. A single shared instance, built by getInstance, checks
 * location permission, starts a dedicated looper thread, registers network and GPS listeners on it
 * and seeds the coordinates from the last known fixes. Listener callbacks on that thread overwrite
 * the coordinates and the per-provider fix and enabled flags. calculateDistance, getRegionCode and
 * isLocationFixed read those values from caller threads. removeListeners stops updates, quits the
 * thread and drops the instance, so the next getInstance starts over.
 */
package com.ec.zizera.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZLocationNotFoundException;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.MapEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.UIEventListener;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.SystemUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Modules : Zizera Location Manager
 * @Purpose : To Check Geo Location of Device (Calculate Distance, Region Code)
 */
public class ZizeraLocationManager {

	// Minimum distance between updates for the device
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// Minimum time between updates
	private static final long MIN_TIME_BW_UPDATES = 1000 * 2; // 2 seconds

	/**
	 * Single shared manager, created lazily by getInstance and cleared by removeListeners.
	 */
	private static ZizeraLocationManager mInstance = null;

	private final Context mContext;
	// flag for GPS status
	volatile boolean isGPSEnabled = false;

	/**
	 * Static, so these outlive an instance; init sets them from the providers the system lists,
	 * and removeListeners sets both false.
	 */
	private static boolean hasNetworkProvider = false;
	private static boolean hasGpsProvider = false;

	// flag for network status
	volatile boolean isNetworkEnabled = false;

	// flag for whether a location can be obtained
	boolean canGetLocation = false;

	// Location Longitude
	volatile double mLongitude;

	public Activity activity;
	// Location Latitude
	volatile double mLatitude;

	// Declaring a Location Manager
	protected LocationManager locationManager;

	// Geocoder
	Geocoder geoCoder;

	GPSLocationListener gpsLocationListener = null;
	NetworkLocationListener networkLocationListener = null;

	/**
	 * Looper of the background thread that receives every location callback; null before the first
	 * setLocationListener and after removeListeners.
	 */
	private volatile Looper mLocationLooper;

	boolean isListenersAttached = false;

	/**
	 * Holds the result of the latest isLocationFixed call and is not read anywhere else.
	 */
	private boolean isLocationFixed;

	/**
	 * Country code from the latest successful region lookup on any path; null until one succeeds.
	 */
	private String deviceRegionCode;
	/**
	 * Volatile because listener callbacks on the looper thread set these while caller threads read
	 * them.
	 */
	private volatile boolean isLocationFixedByNetwork = false;
	private volatile boolean isLocationFixedByGPS = false;

	/**
	 * Zeroes the coordinates without touching the fix flags, so isLocationFixed can stay true
	 * while the position reads as 0,0.
	 */
	public synchronized void reset() {
		mLatitude = 0;
		mLongitude = 0;
	}

	/**
	 * Coordinates start at -1,-1 until a fix arrives. init must run after mContext is set because
	 * it reads system services from it.
	 */
	private ZizeraLocationManager() {
		mLatitude = -1;
		mLongitude = -1;

		mContext = ZizeraApplication.getContext();

		init();
		AppEventDispatcher.listen(mapEventListener);
	}

	/**
	 * Shows the directions asked for by direction() in a maps app.
	 */
	private final UIEventListener<MapEvent> mapEventListener = new UIEventListener<MapEvent>(MapEvent.class) {
		@Override
		public void process(MapEvent event) {
			// Builds a directions URL with api=1 and the event's origin and destination as query
			// parameters, which appendQueryParameter encodes.
			Uri directions = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
					.appendQueryParameter("api", "1")
					.appendQueryParameter("origin", event.getFromLocation())
					.appendQueryParameter("destination", event.getToLocation()).build();
			// FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, directions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	};



	/**
	 * Synchronized so concurrent first calls build only one manager.
	 */
	public static synchronized ZizeraLocationManager getInstance() {
		if (mInstance == null) {
			mInstance = new ZizeraLocationManager();
		}
		return mInstance;
	}

	/**
	 * Can run more than once, as the provider-enabled callbacks do. Without the location
	 * permission it returns early, leaving locationManager null and no listeners, so
	 * isLocationFixed stays false until a later call gets through.
	 */
	public void init() {
		try {
			if (!SystemUtils.hasPermissions("android.permission.ACCESS_FINE_LOCATION") || !SystemUtils.hasPermissions("android.permission.ACCESS_FINE_LOCATION"))
				return;

			locationManager = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));

			geoCoder = new Geocoder(mContext);


			// A provider missing from getAllProviders gets no listener and no enabled check.
			hasNetworkProvider = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
			hasGpsProvider = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);

			// getting GPS status
			if (locationManager != null && hasGpsProvider)
				isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			if (locationManager != null && hasNetworkProvider)
				isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


			// Listeners are registered before updateLocations so updates start even when no last
			// known location exists; updateLocations then seeds the coordinates from cached fixes.
			if (locationManager != null) {
				setLocationListener();//add the listeners
				isListenersAttached = true;
				updateLocations();
			}
		} catch (SecurityException e) {
			Logger.error("SecurityException::" +e);
		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.log("LM_Current Lat value ==> Value --" + mLatitude + "  " + mLongitude);


	}

	/**
	 * canGetLocation becomes true here whatever providers exist. Each listener object is created
	 * once and reused on later calls.
	 */
	private void setLocationListener() {
		try {
			this.canGetLocation = true;
			if (networkLocationListener == null && hasNetworkProvider) {
				networkLocationListener = new NetworkLocationListener();
			}

			if (gpsLocationListener == null && hasGpsProvider) {
				gpsLocationListener = new GPSLocationListener();
			}

			// Location updates are delivered on one dedicated looper thread, started on the first
			// call only. getLooper waits until that thread has prepared its looper. Listener
			// callbacks therefore run on that thread and write fields that other threads read.
			if (mLocationLooper == null) {
				HandlerThread thread = new HandlerThread("ZizeraLocation");
				thread.start();
				mLocationLooper = thread.getLooper();
			}
			// Both providers share the 2 s and 10 m thresholds and the same looper. An exception
			// from the first request is swallowed and skips the second.
			if (networkLocationListener != null && hasNetworkProvider) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, networkLocationListener, mLocationLooper);
				Logger.log("LM_Network Enabled Network Enabled");
			}
			if (gpsLocationListener != null && hasGpsProvider) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsLocationListener, mLocationLooper);
				Logger.log("LM_GPS Enabled GPS Enabled");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the enabled flags, then seeds the coordinates from the platform's last known
	 * fixes, preferring the network one.
	 */
	private synchronized void updateLocations() {
		try {
			Logger.log("updateLocations start...");
			Location location = null;
			this.canGetLocation = true;
			// getting GPS status
			if (locationManager != null && hasGpsProvider)
				isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			if (locationManager != null && hasNetworkProvider)
				isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isNetworkEnabled && locationManager != null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) { // From Network
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
					isLocationFixedByNetwork = true;
				} else {
					isLocationFixedByNetwork = false;
				}

			}
			//if getting Location using GPS is enabled
			if (isGPSEnabled  && locationManager != null) {
				// The GPS cache is read only when the network step gave no location and no network
				// fix is recorded. A network fix set earlier by a listener callback also skips it,
				// even when the network provider is now disabled and the network step did not run.
				if (location == null && !isLocationFixedByNetwork) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						mLatitude = location.getLatitude();
						mLongitude = location.getLongitude();
						isLocationFixedByGPS = true;
					} else {
						isLocationFixedByGPS = false;
					}
				}
			}
		} catch (Exception e){
			Logger.error("updateLocations ==> Exception :"+e);
		}

	}

	/**
	 * Unregisters both listeners, quits the looper thread and resets the provider and fix flags.
	 * Coordinates, canGetLocation and deviceRegionCode keep their values. Clearing mInstance makes
	 * the next getInstance build a new manager with its own thread.
	 */
	public void removeListeners() {
		try {
			Logger.log("removeListeners .... ");
			if (locationManager != null) {
				if (gpsLocationListener != null)
					locationManager.removeUpdates(gpsLocationListener);
				if (networkLocationListener != null)
					locationManager.removeUpdates(networkLocationListener);
			}
			if (mLocationLooper != null) {
				mLocationLooper.quit();
				mLocationLooper = null;
			}
			hasNetworkProvider = false;
			hasGpsProvider = false;
			locationManager = null;
			gpsLocationListener = null;
			networkLocationListener = null;
			isListenersAttached = false;
			isLocationFixedByGPS = false;
			isLocationFixedByNetwork = false;
			isGPSEnabled = false;
			isNetworkEnabled = false;
			mInstance = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {

		// Returns -1 before any fix, 0 after reset, otherwise the latest coordinate;
		// isLocationFixed tells which case applies.
		return mLatitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {


		return mLongitude;
	}

	/**
	 * True once setLocationListener or updateLocations has run; it does not mean a fix exists.
	 */
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	public void showSettingsAlert() {
		// AlertDialog needs an Activity context; the activity field wins when set.
		final Context context = activity != null ? activity : ZizeraApplication.getActivity();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location source settings screen from the same context that
				// shows the dialog.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Throws when isLocationFixed is false. unit must not be null, since it is compared with
	 * equals.
	 */
	public double calculateDistance(double storeLatitude, double storeLongitude, String unit) throws ZLocationNotFoundException {
		double distance;
		if (!this.isLocationFixed()) {
			throw new ZLocationNotFoundException();
		}
		double latitude;
		double longitude;
		// Copied under the lock the listeners write with, so latitude and longitude come from the
		// same fix.
		synchronized (this) {
			latitude = mLatitude;
			longitude = mLongitude;
		}
		Logger.log("Location_ calculating distance between (" + storeLatitude + "," + storeLongitude + ") and  (" + mLatitude + " , " + mLongitude + ")");
		Logger.log("Location_ unit =" + unit);
		Location deviceLocation;
		Location storeLocation;
		// The provider name only labels the Location objects; distanceTo works from their
		// coordinates.
		if (this.isGPSEnabled) {
			deviceLocation = new Location(LocationManager.GPS_PROVIDER);
			storeLocation = new Location(LocationManager.GPS_PROVIDER);
		} else {
			deviceLocation = new Location(LocationManager.NETWORK_PROVIDER);
			storeLocation = new Location(LocationManager.NETWORK_PROVIDER);
		}
		deviceLocation.setLatitude(latitude);
		deviceLocation.setLongitude(longitude);
		storeLocation.setLatitude(storeLatitude);
		storeLocation.setLongitude(storeLongitude);
		double distanceInMeter = deviceLocation.distanceTo(storeLocation);
		Logger.log("Location_ distanceInMeter =" + distanceInMeter);

		// Any unit other than "kms" or "km" is treated as miles of 1609.344 m. Example: 2500 m
		// gives 2.5 for "km" and about 1.5534 for "mi".
		if (unit.equals("kms") || unit.equals("km")) {
			distance = distanceInMeter / 1000;
		} else {
			distance = distanceInMeter / 1609.344;
		}
		// Rounds to at most two decimals; the comma replace undoes locales that format with a
		// decimal comma, so parseDouble accepts the text. Example: 1.5534 formats as "1.55" or
		// "1,55" and returns 1.55.
		String temp = String.format("%s", new DecimalFormat("#.##").format(distance)).replace(",", ".");

		Logger.log("Location_ temp:" + temp);
		return Double.parseDouble(temp);
	}

	/**
	 * Goes through the event dispatcher; mapEventListener, registered in the constructor, receives
	 * it.
	 */
	public void direction(String fromLocation, String toLocation) {
		MapEvent event = new MapEvent(fromLocation, toLocation);
		AppEventDispatcher.notify(event);
	}

	/**
	 * Reports the device country as a JSON object with id and name through callBack.setData, or a
	 * message through callBack.onError.
	 */
	public void getRegionCode( IServiceCallBack callBack) {

		Logger.log("getRegionCode "+mLatitude+","+mLongitude);
		Logger.log("getRegionCode " +
				"isLocationFixedByNetwork :"+isLocationFixedByNetwork
				+",isNetworkEnabled:"+isNetworkEnabled
				+";;isGPSEnabled:"+isGPSEnabled
				+",isLocationFixedByGPS:"+isLocationFixedByGPS);

		// With this build flag set, the configured country from Settings is returned without using
		// the location at all.
		if (ZizeraApp.BuildConfig.isChinaStoreBuild) {
			Logger.log("getRegionCode CHINA Location_ " + mLatitude + "," + mLongitude);
			final JSONObject jsonBody = new JSONObject();//we creating  a json
			try {
				jsonBody.put("id", Settings.chinaCountryCode);
				jsonBody.put("name", Settings.chinaCountryName);
				deviceRegionCode = Settings.chinaCountryCode;

			} catch (JSONException e) {
			}
			callBack.setData(jsonBody);
		} else {
			// With a fix, the platform Geocoder is tried first; an empty result, an IOException or
			// no Geocoder falls back to the web geocoding request.
			if (this.isLocationFixed()) {
				if (Geocoder.isPresent()) {
					Logger.log("Location_ geoCode present 1");

					try {

						double latitude;
						double longitude;
						synchronized (this) {
							latitude = mLatitude;
							longitude = mLongitude;
						}
						// getFromLocation blocks the calling thread until it answers. Only the
						// first address is used.
						List<Address> addressList = geoCoder.getFromLocation(latitude, longitude, 1);
						Logger.log("Location_ addressList: " + addressList);

						if (addressList != null && addressList.size() > 0) {
							Logger.log("Location_ size "+addressList.size());
							Address addressObj = addressList.get(0);

							String regionCode = addressObj.getCountryCode();

							Logger.log("Location_ regionCode " + regionCode);

							final JSONObject jsonBody = new JSONObject();//we creating  a json
							try {
								jsonBody.put("id", addressObj.getCountryCode());
								jsonBody.put("name", addressObj.getCountryName());
								deviceRegionCode = addressObj.getCountryCode();

							} catch (JSONException e) {
							}
							callBack.setData(jsonBody);
						} else {
							getRegionCodeFromGoogleApi(callBack);
						}

					} catch (IOException e) {
						getRegionCodeFromGoogleApi(callBack);
					}
				} else {
					getRegionCodeFromGoogleApi(callBack);
				}
			} else if (!isGPSEnabled && !isNetworkEnabled) {
				//both are disabled -Location access message
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.LOCATION_ACCESS_ALERT_MESSAGE_ANDROID"));
			} else if (!isNetworkEnabled && isGPSEnabled && !isLocationFixedByGPS) {
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.LOCATION_ACCURACY_ALERT_MESSAGE_ANDROID"));
			}else
			{
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.LOCATION_ACCESS_ALERT_MESSAGE_ANDROID"));
			}
		}
	}

	/**
	 * Asks the web geocoding service about the current coordinates. When there is no fix it
	 * returns without calling the callback at all.
	 */
	private void getRegionCodeFromGoogleApi(final IServiceCallBack callBack) {
		if (this.isLocationFixed()) {
			String url;
			synchronized (this) {
				url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mLatitude + "," + mLongitude + "&sensor=false";
			}
			ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {
				@Override
				public void onSuccess(String response) {
					String regionCode = "";
					String regionName = "";
					try {

						Logger.log("getRegionCodeFromGoogleApi response:"+response);
						JSONObject resultJson = new JSONObject(response);
						JSONArray results = null;
						// A missing "results" key leaves results null and ends in the not-found
						// error below.
						if (resultJson.has("results")) {
							results = (JSONArray) resultJson.get("results");
						}

						JSONArray addressComponents = null;
						if (results != null && results.length() > 0) {
							addressComponents = results.getJSONObject(0).getJSONArray("address_components");
						}

						// Scans every component of the first result; a component counts as the
						// country when its first type is "country", and a later match overwrites
						// an earlier one. A first result without address_components throws
						// JSONException, which is logged and leads to the not-found error.
						if (addressComponents != null && addressComponents.length() > 0) {
							for (int i = 0; i < addressComponents.length(); i++) {
								if (((JSONArray) ((JSONObject) addressComponents.get(i)).get("types")).length() > 0 &&
										((JSONArray) ((JSONObject) addressComponents.get(i)).get("types")).getString(0).compareTo("country") == 0) {
									regionCode = ((JSONObject) addressComponents.get(i)).getString("short_name");
									regionName = ((JSONObject) addressComponents.get(i)).getString("long_name");
								}
							}
						}
					} catch (JSONException e) {
						Logger.error("Error ", e);
					}
					// Success needs both a short and a long name.
					if (regionCode.length() > 0 && regionName.length() > 0) {
						JSONObject jsonBody = new JSONObject();//we creating  a json
						try {
							jsonBody.put("id", regionCode);
							jsonBody.put("name", regionName);
							deviceRegionCode=regionCode;

						} catch (JSONException e) {
						}
						callBack.setData(jsonBody);
					} else {
						callBack.onError(ERRORCODE.NO_RESPONSE.getCode(), ResourceLoader.getString("dialogue.STORE_LOCATION_NOT_FOUND"));
					}
				}

				@Override
				public void onError(final int statusCode, final String errorMessage) {

					// Every request failure, whatever its status code, is reported with the
					// no-internet message.
					callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));
				}

				@Override
				public Class<?> getReturnType() {
					return String.class;
				}
			});
		}
	}

	/**
	 * Recomputed on each call: a fix from either provider counts, but the result is forced false
	 * when both providers are disabled. Example: isLocationFixedByGPS true with both enabled flags
	 * false returns false.
	 */
	public boolean isLocationFixed() {
		isLocationFixed = isLocationFixedByGPS || isLocationFixedByNetwork;
		if(!isNetworkEnabled && !isGPSEnabled){
			isLocationFixed = false;
		}

		return isLocationFixed;
	}

	/**
	 * Returns without a lookup; null until some getRegionCode path succeeds.
	 */
	public String getDeviceRegionCodeFromCache(){
		return  deviceRegionCode;
	}

	/**
	 * for all internet connection location
	 */
	public class NetworkLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Same lock as the copies in calculateDistance and getRegionCode, so latitude and
			// longitude are written as a pair.
			synchronized (ZizeraLocationManager.this) {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
			}
			isLocationFixedByNetwork = true;
			// Any delivered location shows the provider is on, so the enabled flag is set too.
			isNetworkEnabled = true;
			Logger.log("LM_onLocationChanged getLatitude:" + mLatitude);
			Logger.log("LM_onLocationChanged getLongitude:" + mLongitude);
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Clearing the fix here can make isLocationFixed false while the last coordinates
			// remain.
			isLocationFixedByNetwork = false;
			isNetworkEnabled = false;
			Logger.log("LM_onLocationChanged onProviderDisabled:");
		}

		@Override
		public void onProviderEnabled(String provider) {
			try {
				// The network is marked as fixed before any location arrives. init then re-reads
				// provider state and registers the existing listener objects again on the same
				// looper thread.
				isLocationFixedByNetwork = true;
				init();
			} catch (Exception e) {

			}
			Logger.log("LM_onLocationChanged onProviderEnabled:");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.log("LM_onLocationChanged onStatusChanged:" + provider + "status : " + status + "extras: " + extras);
		}
	}

	/**
	 * True after init registers the listeners, false again after removeListeners.
	 */
	public boolean isListenersAttached() {
		return isListenersAttached;
	}

	/**
	 * for GPS location
	 */
	public class GPSLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			synchronized (ZizeraLocationManager.this) {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
			}
			// A delivered GPS location marks both the GPS fix and the GPS provider as enabled.
			isLocationFixedByGPS = true;
			isGPSEnabled = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
			isLocationFixedByGPS = false;
			isGPSEnabled = false;

			Logger.log("LM_onLocationChanged onProviderDisabled:");
		}

		@Override
		public void onProviderEnabled(String provider) {
			try {
				// Unlike the network listener, no fix is marked first; isLocationFixedByGPS stays
				// false until a location arrives or updateLocations finds a cached GPS fix.
				init();
			} catch (Exception e) {

			}
			Logger.log("LM_onLocationChanged onProviderEnabled:");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.log("LM_onLocationChanged onStatusChanged:" + provider + "status : " + status + "extras: " + extras);
		}
	}
}

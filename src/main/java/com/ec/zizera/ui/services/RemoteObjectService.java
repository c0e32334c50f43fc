/*
 * Serves one model's objects from a server while keeping a file copy as a fallback. Writes
 * (create, save, remove) flatten the JSON into a string map and send it to the model's data URL,
 * reporting true on success. Reads (get, find) first ask the parent's local read. That copy is
 * returned directly when version checks are off or the device is offline; otherwise the server is
 * asked, and the local copy is used again if the server answers NOT_MODIFIED or the network drops.
 * findSync, updateSync and update fetch versioned URLs through DataVersion and register a URL only
 * after its download returns data.
 */
package com.ec.zizera.ui.services;

import android.support.annotation.MainThread;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.internal.version.DataVersion;
import com.ec.zizera.ui.services.controller.CustomFieldController;
import com.ec.zizera.util.FileUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote-backed variant of LocalObjectService. Writes go to the server; the local file store is
 * refreshed by reads. Reads start from the local copy, then refresh it from the server or fall
 * back to it.
 */
public class RemoteObjectService extends LocalObjectService {

	/**
	 * When true, a non-null local copy from the parent's read is returned as is, with no server
	 * request; the two-argument constructor leaves it false.
	 */
	boolean																noVersionCheck;

	/**
	 * Both constructors tie the parent to the FILE model handler type.
	 */
	public RemoteObjectService(String modelName, String scope) {
		super(modelName, scope, ModelHandler.TYPE.FILE);
	}

	public RemoteObjectService(String modelName, String scope,
			boolean noVersionCheck) {
		super(modelName, scope, ModelHandler.TYPE.FILE);
		this.noVersionCheck = noVersionCheck;
	}


	// Local capabilities for remote data
	@Override
	@UiThread
	public void create(final JSONObject data, final IServiceCallBack callBack) {

		// Each value is read with getString, so the map holds strings only; a key whose read
		// throws JSONException is left out of the map instead of failing the call.
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> it = data.keys();
		while (it.hasNext()) {
			try {
				String key = it.next();
				map.put(key, data.getString(key));
			} catch (JSONException e) {
			}
		}

		// Without a scope the model-level URL is used; with one, the scope-taking overload builds
		// it.
		String url = scope == null ? Settings.getDataAPIURL(modelName) : Settings.getDataAPIURL(modelName, scope);

		Logger.log("Provider :: create(" + url + ")");

		ZizeraRestManager.getRestManager().post(url, map, new ZRestCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// The server accepted the object. The file cache takes no writes; the next find
				// or get refreshes it from the server.
				callBack.setData(true);
			}

			@Override
			public void onError(int errorCode, String response) {
				callBack.onError(errorCode, response);
			}

			@Override
			public Class<?> getReturnType() {

				return Boolean.class;
			}
		});
	}


	@Override
	@UiThread
	public void get(final Object id, final IServiceCallBack callBack) {

		Logger.log("Object_ Get (" + modelName + ")");
		// The parent reads the local copy first, and its callback decides whether the server is
		// contacted.
		super.get(id, new IServiceCallBack() {
			@Override
			public void setData(Object data) {
				// Example: online with noVersionCheck false, a local hit still goes to the server
				// and is kept as fallback; offline with a hit, the hit is returned at once. A null
				// hit always goes to the server.
				if ((noVersionCheck || !NetworkManager.isNetworkAvailable()) && data != null) {
					callBack.setData(data);
				} else {
					getRestCall(data, id, callBack);
				}
			}

			@Override
			public void onError(int errorCode, String response) {
				Logger.log("inside onError::" + errorCode + " , " + response);
				// A failed local read passes null, so a later server error reaches the caller
				// instead of falling back.
				getRestCall(null, id, callBack);
			}
		});
	}

	/**
	 * Fetches one object by id; fileResponse is the local copy to fall back on and may be null.
	 */
	private void getRestCall(final Object fileResponse, final Object id, final IServiceCallBack callBack) {
		String url = scope == null ? Settings.getDataAPIURL(modelName, id) : Settings.getDataAPIURL(modelName, scope, id);

		Logger.log("Provider :: get(" + url + ")");

		// The FILE handler's name for this model and id is handed to the REST call along with the
		// URL.
		String responseFileLocation = ModelHandlerFactory.getModelHandler(
				scope, ModelHandler.TYPE.FILE).getName(modelName, id);

		ZizeraRestManager.getRestManager().get(modelName, url, null, responseFileLocation, true, new ZRestCallback<String>() {
			@Override
			public void onSuccess(String response) {
				callBack.setData(response);
			}

			@Override
			public void onError(int errorCode, String response) {
				// The local copy is reused when the server reports NOT_MODIFIED or the network is
				// gone; without a copy the error is passed on.
				if ((errorCode == ERRORCODE.NOT_MODIFIED.getCode() || !NetworkManager.isNetworkAvailable()) && fileResponse != null) {
					callBack.setData(fileResponse);
				} else {
					callBack.onError(errorCode, response);
				}
			}

			@Override
			public Class<?> getReturnType() {

				return String.class;
			}
		});

	}



	@Override
	@UiThread
	public void save(final JSONObject data, final IServiceCallBack callBack) {

		// Same flattening and POST as create; the two differ only in their log text.
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> it = data.keys();
		while (it.hasNext()) {
			try {
				String key = it.next();
				map.put(key, data.getString(key));
			} catch (JSONException e) {
			}
		}
		String url = scope == null ? Settings.getDataAPIURL(modelName) : Settings.getDataAPIURL(modelName, scope);

		Logger.log("Provider :: save(" + url + ")");

		ZizeraRestManager.getRestManager().post(url, map, new ZRestCallback<String>() {
			@Override
			public void onSuccess(String response) {
				callBack.setData(true);
			}

			@Override
			public void onError(int errorCode, String response) {

				callBack.onError(errorCode, response);
			}

			@Override
			public Class<?> getReturnType() {

				return Boolean.class;
			}
		});
	}


	@Override
	@UiThread
	public void remove(final JSONObject data, final IServiceCallBack callBack) {


		// Flattened as in create, but sent as a DELETE to the model URL.
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> it = data.keys();
		while (it.hasNext()) {
			try {
				String key = it.next();
				map.put(key, data.getString(key));
			} catch (JSONException e) {
			}
		}

		String url = scope == null ? Settings.getDataAPIURL(modelName) : Settings.getDataAPIURL(modelName, scope);

		Logger.log("Provider :: remove(" + url + ")");

		ZizeraRestManager.getRestManager().delete(url, map, new ZRestCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean response) {
				// The server confirmed the delete; the file cache is refreshed by the next find.
				callBack.setData(true);
			}

			@Override
			public void onError(int errorCode, String response) {
				callBack.onError(errorCode, response);
			}

			@Override
			public Class<?> getReturnType() {

				return String.class;
			}
		});
	}



	@Override
	@UiThread
	public void find(final JSONObject query, final JSONObject options, final IServiceCallBack callBack) {

		Logger.log("Object_ find (" + modelName + ")");
		// As in get, the local result is tried first and decides whether the server is asked.
		super.find(query, options, new IServiceCallBack() {

			@Override
			public void setData(Object data) {
				if ((noVersionCheck || !NetworkManager.isNetworkAvailable()) && data != null) {
					callBack.setData(data);
				} else {
					checkAndDownloadModel(query, data, options, callBack);
				}

			}

			@Override
			public void onError(int errorCode, String response) {
				Logger.log("inside onError::" + errorCode + " , " + response);
				// With no local result, checkAndDownloadModel has nothing to fall back on.
				checkAndDownloadModel(query, null, options, callBack);
			}

		});

	}

	/**
	 * Builds the query URL and the FILE handler's name for the query, then downloads. This layer
	 * adds the offline fallback: downloadModel falls back only on NOT_MODIFIED, so an error while
	 * the network is down is answered here with the untransformed local copy.
	 */
	private void checkAndDownloadModel(final JSONObject query, final Object response, final JSONObject options, final IServiceCallBack callBack) {
		Logger.log("Query_ query = " + query);

		Logger.log("Object_ 111");

		String url = getUrl(query, options);
		final String location = ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(modelName, query);

		downloadModel(response, url.toString(), location, options, new IServiceCallBack() {
			@Override
			public void setData(Object data) {
				Logger.log("Object_ sending response for data " + data);
				callBack.setData(data);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				if ((errorCode == ERRORCODE.NOT_MODIFIED.getCode() || !NetworkManager.isNetworkAvailable()) && response != null) {
					callBack.setData(response);
				} else {
					callBack.onError(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * Builds the query URL. A non-null scope is added to options under "scope" unless options
	 * already has one; a caller's options object is changed in place, while null options are
	 * replaced by a new object local to this call.
	 */
	protected String getUrl(final JSONObject query, JSONObject options) {
		if (scope != null && ((options == null) || !options.has("scope"))) {
			if (options == null) {
				options = new JSONObject();
			}
			try {
				options.put("scope", scope);
			} catch (JSONException e1) {
			}
		}
		QueryParse q = new QueryParse(query);
		String url = null;
		// When QueryParse renders the query to null, the URL is built from model and options
		// alone; otherwise the parsed query is added.
		if (q.toString() == null) {
			url = Settings.getDataAPIURL(modelName, options);
		} else if (q.toString() != null) {
			url = Settings.getDataAPIURL(modelName, options, q);

		}
		return url;
	}

	private boolean isForceUpdate(JSONObject params) {
		if (params != null && params.has("cacheControl")) {
			try {
				return params.getString("cacheControl").equals("no-cache");
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}



	/**
	 * Asynchronous download to location. fileResponse is the caller's local copy, used only when
	 * the server answers NOT_MODIFIED. With options, both the server text and the fallback pass
	 * through CustomFieldController.transform, and a ZException from it becomes an onError with
	 * its code.
	 */
	protected void downloadModel(final Object fileResponse, final String url,
			final String location, final JSONObject options, final IServiceCallBack callBack) {
		ZizeraRestManager.getRestManager().get(modelName, url, null, location, true, new ZRestCallback<String>() {
			@Override
			public void onSuccess(String response) {

				Logger.log("Response : " + response);

				String fileResponse = response.toString();
				if (options != null) {
					try {
						callBack.setData(CustomFieldController.transform(options, fileResponse));

					} catch (ZException e) {
						Logger.error(e);
						Logger.log("Sending error " + e.getMessage());
						callBack.onError(e.getCode(), e.getMessage());
					}
				} else {
					callBack.setData(fileResponse);
				}
				// Runs after the callback, even when the transform failed, recording url as the
				// source of the file at location.
				DataVersion.saveFileInfo(location, url);
			}

			@Override
			public void onError(int errorCode, String response) {

				Logger.log("Sending error:(" + errorCode + "," + response + ")");
				// Any other error, or NOT_MODIFIED without a local copy, goes to the caller
				// unchanged.
				if (errorCode == ERRORCODE.NOT_MODIFIED.getCode() && fileResponse != null) {
					if (options != null) {
						try {
							callBack.setData(CustomFieldController.transform(options, fileResponse.toString()));
						} catch (ZException e) {
							Logger.error(e);
							Logger.log("Sending error " + e.getMessage());
							callBack.onError(e.getCode(), e.getMessage());
						}
					} else {
						callBack.setData(fileResponse);
					}
				} else {
					callBack.onError(errorCode, response);
				}
			}

			@Override
			public Class<?> getReturnType() {

				return String.class;
			}
		});
	}




	/**
	 * Blocking form of find for worker threads.
	 */
	@WorkerThread
	public String findSync(JSONObject query, JSONObject options, boolean forceUpdate) throws ZException, JSONException {

		Logger.log("Object_ coming hrere in synchronous " + modelName);
		// The parent's synchronous local read; null means no local copy.
		String currentResponse = super.find(query, options);
		if (noVersionCheck && currentResponse != null)
			return currentResponse;
		// forceUpdate is passed to DataVersion, which decides through isOld whether a local copy
		// is out of date.
		DataVersion dv = new DataVersion(modelName, query, scope, forceUpdate);
		String url = getUrl(query, options);
		String versionedUrl = DataVersion.getUrlFromFile(responseFileLocation);
		// When getUrlFromFile returns an empty string, the plain query URL stands in for the
		// versioned one.
		if (versionedUrl.length() == 0) {
			versionedUrl = url;
		}
		String location = ModelHandlerFactory.getModelHandler(
				scope, ModelHandler.TYPE.FILE).getName(modelName, query);
		// Example: a local copy that isOld reports as current is returned untouched, while an
		// out-of-date one triggers a versioned download. Without a local copy, the versioned URL
		// is built with the second argument true and always downloaded.
		if (currentResponse != null) {
			if (dv.isOld(versionedUrl)) {

				versionedUrl = dv.getUrlWithVersion(url);
				String response = downloadModel(versionedUrl, location, options);
				if (response != null) {
					// The version is registered only when the download returned text; a failed
					// download throws before this line.
					dv.register(versionedUrl);
				}
				return response;
			} else {
				return currentResponse;
			}
		} else {
			versionedUrl = dv.getUrlWithVersion(url,true);
			String response = downloadModel(versionedUrl, location,options);
			if (response != null) {
				dv.register(versionedUrl);
			}
			return response;
		}

	}

	/**
	 * Synchronous download: writes the body to location, reads it back from that file, records Url
	 * for that location and applies the options transform.
	 */
	private String downloadModel(String Url, String location, JSONObject options) throws ZException {

		Network network = NetworkFactory.getNetwork();

		try {
			Network.HttpResponse response = network.downloadFileToDestination(Url, location, null, null);
			// A null response body means the download failed, and the response's error code is
			// raised.
			if (response.getResponse() == null) {
				throw new ZException(response.getErrorCode());
			}
			String modelStringFile = FileUtils.readFile(location);

			DataVersion.saveFileInfo(location, Url);

			if (options != null) {
				return CustomFieldController.transform(options, modelStringFile);
			} else {
				return modelStringFile;
			}

		} catch (Exception e) {
			// Every exception in the try, including the ZException above and any from reading or
			// transforming, is mapped by ZError.getHttpResponseByException to a new ZException
			// with that mapping's code.
			throw new ZException(ZError.getHttpResponseByException(e).getErrorCode());
		}
	}

	/**
	 * Like findSync but skips the local copy: the URL is versioned from the named versionFile and
	 * always downloaded, and the URL is registered once the download returns text.
	 */
	@WorkerThread
	public String updateSync(JSONObject query, JSONObject options, String versionFile) throws ZException, JSONException {

		Logger.log("Object_ coming hrere in synchronous " + modelName);
		DataVersion dv = new DataVersion(modelName, versionFile);
		String url = dv.getUrlWithVersion(getUrl(query, options));
		String responseFileLocation = ModelHandlerFactory.getModelHandler(
				scope, ModelHandler.TYPE.FILE).getName(modelName, query);

		String response = downloadModel(url, responseFileLocation, options);
		if (response != null) {
			dv.register(url);
		}

		return response;
	}

	/**
	 * Asynchronous refresh of a whole model. The modelName parameter, not the field, picks the
	 * URL, the DataVersion and the file name, which is built with a null query.
	 */
	@MainThread
	public void update(final String modelName, final String versionFile, final UpdateCallback callback) {

		Logger.log("Object_ inside update(" + modelName + ")");
		String url = scope == null ? Settings.getDataAPIURL(modelName) : Settings.getDataAPIURL(modelName, scope);

		final DataVersion dataVersion = new DataVersion(modelName, versionFile);
		// DataVersion hands the versioned URL to setData. The download gets no local copy and no
		// options, so NOT_MODIFIED arrives as an error and the body is untransformed.
		dataVersion.getUrlWithVersion(url, new IServiceCallBack() {
			@Override
			public void setData(Object data) {
				String responseFileLocation = ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(modelName, null);
				downloadModel(null, data.toString(), responseFileLocation, null, new IServiceCallBack() {
					@Override
					public void setData(Object downloadData) {
						callback.setData(downloadData);
						// The version is registered after the caller has been given the data.
						dataVersion.register(data.toString());
					}

					@Override
					public void onError(int errorCode, String response) {
						callback.onError(errorCode, response);
					}
				});
			}

			@Override
			public void onError(int errorCode, String response) {
				callback.onError(errorCode, response);
			}
		});
	}

}

/*
 * Performs HTTP downloads to a file, GET requests read into memory, and JSON POST and DELETE
 * requests through one OkHttp client that init() builds on first use and every later call reuses.
 * Each request builder gets a User-Agent from device settings plus the caller's headers, and POST
 * and DELETE also get an API-KEY on service or API URLs. The GET paths append caller parameters to
 * the query string, while POST and DELETE send them as a JSON body and use the one-argument
 * getUrl, which adds build_mode=release outside debug builds. Successful GETs and POSTs copy the
 * server Date header into Settings and put the etag on the returned HttpResponse; other statuses
 * come back as HttpResponse(code).
 */
package com.ec.zizera.internal.net.http;

import android.net.Uri;
import android.os.SystemClock;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.security.ZizeraCryptoFactory;
import com.ec.zizera.util.FileHash;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.URLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class OkHttpUrlNetwork implements Network {
	
	/**
	 * Content type for POST and DELETE bodies; the utf-8 charset decides how RequestBody.create
	 * encodes the JSON string.
	 */
	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Stays null until init() runs, so the timeouts are fixed by the first call on this instance.
	 */
	OkHttpClient client;
	
	/**
	 * Sets the header to "zizera/<appVersion>/android/<type>", so appVersion 3.1 and type phone
	 * give "zizera/3.1/android/phone"; if either key is missing the JSONException is swallowed and
	 * no User-Agent is added.
	 */
	public void addUserAgentToHeader(Request.Builder clientRequest) {
		try {
			clientRequest.addHeader("User-Agent", "zizera/" + SystemUtils.getDeviceSettingsAsJson().getString("appVersion") + "/android/" + SystemUtils.getDeviceSettingsAsJson().getString("type"));
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Debug-only start time, set by the two GET methods and read in their finally blocks; this
	 * instance's calls share it.
	 */
	long time;
	
	/**
	 * Returns HttpResponse(true) with the etag on a 2xx status, or HttpResponse(code) for any
	 * other status, 304 included; network and file exceptions reach the caller after the finally
	 * block cleans up.
	 */
	public HttpResponse downloadFileToDestination(String url, String destination, HashMap<String, String> headers, HashMap<String, String> parameters) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
		if (ZizeraApplication.isDebugBuild()) {
			time = SystemClock.elapsedRealtime();
		}
		init();
		
		Response response = null;
		InputStream in = null;
		OutputStream outputStream = null;
		boolean downloadFailed = false;
		
		try {
			
			Request.Builder clientRequest = new Request.Builder().url(getUrl(url, parameters));
			
			addUserAgentToHeader(clientRequest);
			
			if (headers != null) {
				for (String key : headers.keySet()) {
					
					clientRequest.addHeader(key, headers.get(key));
				}
			}
			Request request = clientRequest.build();
			Logger.log("Url to download::" + request.toString());
			// Runs synchronously on the calling thread and can block until the connect or read
			// timeout expires.
			response = client.newCall(request).execute();
			
			if (response.isSuccessful()) {
				// The parent directory is created only after a 2xx status, so a failed request
				// leaves nothing on disk.
				FileUtils.checkNCreateParentDir(destination);
				in = new BufferedInputStream(response.body().byteStream(), 4 * 1024);
				outputStream = new BufferedOutputStream(new FileOutputStream(destination));
				
				// Whether to encrypt depends on the destination's content type; the cipher stream
				// wraps the buffered file stream, so encrypted bytes pass through the buffer into
				// the file.
				if (ZizeraCryptoFactory.supportEncryption(URLUtils.getContentType(destination))) {
					
					outputStream = ZizeraCryptoFactory.getCrypto().getCryptoOutputStream(outputStream);
				}
				FileUtils.copyStream(in, outputStream);
				// Pushes buffered bytes into the file before FileHash.save reads it, because the
				// streams are only closed in the finally block.
				outputStream.flush();
				saveServerDate(response);
				Logger.log("After sucessfull download...");
				HttpResponse httpResponse = new HttpResponse(true);
				httpResponse.seteTag(getETag(response));
				File file = new File(destination);
				FileHash.save(file);
				return httpResponse;
			} else {
				downloadFailed = true;
				// A 304 is logged and returned the same way as any other failure status, so the
				// caller tells them apart by the code.
				if (response.code() == ERRORCODE.NOT_MODIFIED.getCode()) {
					Logger.log("Error for " + url + " responsecode = " + response.code());
					return new HttpResponse(response.code());
				}
				Logger.log("Error for " + url + " responsecode = " + response.code());
				
				return new HttpResponse(response.code());
			}
		} finally {
			if (ZizeraApplication.isDebugBuild()) {
				Logger.log("Time taken to " + "downloadFileToDestination" + " ::(" + (SystemClock.elapsedRealtime() - time) + ")");
			}
			Logger.log("Closing the stream and url connection ");
			// Runs on success, on failure and on exceptions; in and outputStream are still null
			// when the status was not 2xx.
			if (response != null && response.body() != null) {
				response.body().close();
			}
			FileUtils.closeStream(in);
			FileUtils.closeStream(outputStream);
			if (downloadFailed) {
				Logger.log("After failed download...");
			}
			
		}
	}
	
	/**
	 * Reads the whole body into memory through FileUtils.readStream, so it suits small responses
	 * rather than files.
	 */
	public HttpResponse getResponseFromUrl(String url, HashMap<String, String> headers, HashMap<String, String> parameters) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
		if (ZizeraApplication.isDebugBuild()) {
			time = SystemClock.elapsedRealtime();
		}
		init();
		Response response = null;
		InputStream in = null;
		try {
			
			Request.Builder clientRequest = new Request.Builder().url(getUrl(url, parameters));
			
			addUserAgentToHeader(clientRequest);
			
			if (headers != null) {
				for (String key : headers.keySet()) {
					clientRequest.addHeader(key, headers.get(key));
				}
			}
			Request request = clientRequest.build();
			Logger.log("Url to get::" + request.toString());
			response = client.newCall(request).execute();
			
			HttpResponse httpResponse = null;
			
			if (response.isSuccessful()) {
				in = response.body().byteStream();
				httpResponse = new HttpResponse(FileUtils.readStream(in));
				saveServerDate(response);
				httpResponse.seteTag(getETag(response));
			} else {
				httpResponse = new HttpResponse(response.code());
			}
			return httpResponse;
		} finally {
			if (ZizeraApplication.isDebugBuild()) {
				Logger.log("Time taken to " + "getResponseFromUrl" + " ::(" + (SystemClock.elapsedRealtime() - time) + ")");
			}
			if (response != null && response.body() != null) {
				response.body().close();
			}
			FileUtils.closeStream(in);
		}
	}
	
	/**
	 * Parameters become the JSON body, not the query string; this URL gets build_mode=release in
	 * release builds.
	 */
	public HttpResponse postToUrl(String url, HashMap<String, String> headers, HashMap<String, String> parameters) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
		init();
		
		Request.Builder clientRequest = new Request.Builder().url(getUrl(url));
		
		addUserAgentToHeader(clientRequest);
		
		if (headers != null) {
			for (String key : headers.keySet()) {
				clientRequest.addHeader(key, headers.get(key));
			}
		}
		
		// The API key is added only when Settings classes the URL as a service or API endpoint.
		if (Settings.isServices(url) || Settings.isAPI(url)) {
			clientRequest.addHeader("API-KEY", Settings.API_KEY);
		}
		JSONObject json = new JSONObject(parameters);
		String postData = json.toString();
		
		clientRequest.post(RequestBody.create(MEDIA_TYPE_JSON, postData));
		Request request = clientRequest.build();
		Logger.log("Url to post::" + request.toString());
		Response response = client.newCall(request).execute();
		
		// The try begins after execute, so the body is closed on every return path, including when
		// readStream throws.
		try {
			if (response.isSuccessful()) {
				InputStream in = response.body().byteStream();
				HttpResponse httpResponse = new HttpResponse(FileUtils.readStream(in));
				saveServerDate(response);
				httpResponse.seteTag(getETag(response));
				return httpResponse;
			}
			return new HttpResponse(response.code());
		} finally {
			response.body().close();
		}
	}
	
	/**
	 * Works like postToUrl but with the DELETE method; a 2xx returns HttpResponse(true) without an
	 * etag or a server-date update.
	 */
	public HttpResponse deleteToUrl(String url, HashMap<String, String> headers, HashMap<String, String> parameters) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
		init();
		
		Request.Builder clientRequest = new Request.Builder().url(getUrl(url));
		
		addUserAgentToHeader(clientRequest);
		
		if (headers != null) {
			for (String key : headers.keySet()) {
				clientRequest.addHeader(key, headers.get(key));
			}
		}
		if (Settings.isServices(url) || Settings.isAPI(url)) {
			clientRequest.addHeader("API-KEY", Settings.API_KEY);
		}
		JSONObject json = new JSONObject(parameters);
		String postData = json.toString();
		clientRequest.method("DELETE", RequestBody.create(MEDIA_TYPE_JSON, postData));
		Request request = clientRequest.build();
		Logger.log("Url to delete::" + request.toString());
		Response response = client.newCall(request).execute();
		
		HttpResponse httpResponse = null;
		
		if (response.isSuccessful()) {
			httpResponse = new HttpResponse(true);
			response.body().close();
		} else {
			httpResponse = new HttpResponse(response.code());
			response.body().close();
		}
		return httpResponse;
	}
	
	/**
	 * TIME_OUT is applied in milliseconds to connect, read and write; the check is unsynchronized,
	 * so concurrent first calls may each build a client.
	 */
	private void init() {
		if (client == null) {
			client = new OkHttpClient();
			client = client.newBuilder().connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS).readTimeout(TIME_OUT, TimeUnit.MILLISECONDS).writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
		}
	}
	
	private String getUrl(String url, HashMap<String, String> parameters) throws MalformedURLException {
		URL theURL = new URL(url);
		Uri.Builder httpBuilder = new Uri.Builder();
		httpBuilder.scheme(theURL.getProtocol()).encodedAuthority(theURL.getAuthority()).encodedPath(theURL.getPath()).encodedQuery(theURL.getQuery());
		if (parameters != null) {
			for (String keys : parameters.keySet()) {
				httpBuilder.appendQueryParameter(keys, parameters.get(keys));
			}
		}
		return httpBuilder.build().toString();
	}
	
	private String getUrl(String url) throws MalformedURLException {
		URL theURL = new URL(url);
		Uri.Builder httpBuilder = new Uri.Builder();
		httpBuilder.scheme(theURL.getProtocol()).encodedAuthority(theURL.getAuthority()).encodedPath(theURL.getPath()).encodedQuery(theURL.getQuery());
		
		//If App is release build add the build mode
		try {
			if (!ZizeraApplication.isDebugBuild())
				httpBuilder.appendQueryParameter("build_mode", "release");
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return httpBuilder.build().toString();
	}
	
	private void saveServerDate(Response response) {
		// A missing Date header defaults to "", which leaves the stored server date untouched.
		String date = response.header("Date", "");
		if (!date.equals("")) {
			Settings.setServerDate(date);
		}
	}
	
	/**
	 * OkHttp header lookup is case-insensitive, so this also matches "ETag"; the result is empty
	 * when the header is absent.
	 */
	private String getETag(Response response) {
		return response.header("etag", "");
	}
}

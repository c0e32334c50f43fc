/*
 * Serves a single resource URL, remote or relative, from local storage or the server, and removes
 * it again. get and download work out a local file path, have ZizeraRestManager fetch into it and
 * report that path in JS format. getContent returns the resource text, choosing between a cached
 * copy, a server fetch or an error by the streaming setting, the network state and the download
 * options. remove stops any running publication download, then deletes the stored file or
 * directory, the association records tied to it, and publication tables or page search rows. Every
 * result goes back through the IServiceCallBack passed to the call.
 */
package com.ec.zizera.internal.download;

import android.support.annotation.NonNull;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.DownloadStatusModel;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.db.resource.ResourceAssociationModel;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.publications.ResourceDownloaderHelper;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;
import com.ec.zizera.util.Utils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one url per instance; downloadAssets and getContent may rewrite that field in place into
 * an absolute address, so later calls on the same instance see the rewritten value.
 */
class ResourceDownloader implements Resource {

	/**
	 * Option key whose value goes to FileManager.getPicturesDirectoryPath to pick the target path
	 * in place of the asset path.
	 */
	final String DOWNLOAD_AS ="downloadAs";
	String url;
	/**
	 * Read only by getContent, for targetRelativePath and downloadOption; download reads its own
	 * options parameter instead.
	 */
	JSONObject options;
	
	public ResourceDownloader(String url){
		this.url = url;
	}
	
	public ResourceDownloader(String url,JSONObject options){
		this.url = url;
		this.options = options;
	}
	
	/**
	 * With streaming on and the network up it always downloads again; otherwise a file already at
	 * the encoded-name asset path is returned as is, and only a missing file leads to a download.
	 * An exception ends the call without invoking the callback.
	 */
	@Override
	public void get(IServiceCallBack callback) {
		
		Logger.log("Get Resource : "+url);
		try {
			String encodedFilename =URLUtils.getEncodedFileNameFromUrl(url);
			String localPath = Settings.getAssetPath(encodedFilename);
			if(AppConfig.isStreaming() && NetworkManager.isNetworkAvailable()){
				downloadAssets(localPath, callback);
				return;
			}else{
				if (localPath != null && FileUtils.isExits(localPath)) {
					String imagePath = Utils.getStringInJSFormat(localPath);
					Logger.log("Get Resource localPath : "+imagePath);
					callback.setData(imagePath);
					return;
				}
			}

			downloadAssets(localPath, callback);
			
		} catch (Exception e) {
		}
	}

	/**
	 * The target is the pictures-directory path for downloadAs when that option is given, else the
	 * asset path from the URL's encoded file name; unlike get, no existing file is checked and the
	 * download always runs.
	 */
	@Override
	public void download(JSONObject options, IServiceCallBack callback) {
		Logger.log("ResourceDownloader ZizeraRES: asset to download "+url);
		try {
			String downloadAs=null;
			if(options != null && options.has(DOWNLOAD_AS)){
				downloadAs =options.getString(DOWNLOAD_AS);
			}
			String encodedFilename =URLUtils.getEncodedFileNameFromUrl(url);
			String localPath = downloadAs !=null ? FileManager.getPicturesDirectoryPath(downloadAs):Settings.getAssetPath(encodedFilename);

			// download of file is done here.
			downloadAssets(localPath, callback);
			
		} catch (Exception e) {
			Logger.error("ResourceDownloader download:" +e);
		}
	}


	/*
	 * Downloads the asset at url into assetPath and passes the path,
	 * in JS format, to the callback.
	 * 
	 * @param assetPath
	 * 
	 * @param callback
	 */
	private void downloadAssets(final String assetPath,final IServiceCallBack callback) {

		Logger.log("ResourceDownloader downloadAssets "+url);
		// Absolute http URLs are used as they are; a relative one gets ASSET_BASE_URL prefixed
		// when that is set, and the result replaces the url field.
		if (URLUtils.isHttp(url)) {
			
		} else {
			if(AppConfig.ASSET_BASE_URL !=null){
				url = AppConfig.ASSET_BASE_URL+url;
			}
		}
		// The REST manager is given assetPath as its target; on success the callback receives that
		// path in JS format, not the content, and errors pass through with their code and message.
		ZizeraRestManager.getRestManager().get(url, assetPath, new ZRestCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean data) {
				String path = Utils.getStringInJSFormat(assetPath);
				Logger.log("ZizeraRES: imagepath after download :: "+path);
				callback.setData(path);
			}

			@Override
			public void onError(int errorCode, String errorMesage) {
				callback.onError(errorCode, errorMesage);
			}

			@Override
			public Class<?> getReturnType() {
				return Boolean.class;
			}
		});
	}

	/**
	 * Returns the resource text: streaming with network fetches from the server; without streaming
	 * a cached file is served, else the server is tried only when the app DOWNLOAD_OPTION is
	 * "auto" or this call's downloadOption is "streaming" or "auto" in any case, otherwise error
	 * 404; streaming without network serves the cached file or reports NO_NETWORK.
	 */
	@Override
	public void getContent(final IServiceCallBack callback) {

		Logger.log("ZizeraRES: Inside getContent "+url);
		final String contentType = URLUtils.getContentType(url);
		String localPath;
		String targetRelativePath=null;
		String downloadOption=null;
		// A malformed option is ignored and leaves its value null.
		if(options !=null){
			try {
				if(options.has("targetRelativePath")){
					targetRelativePath = options.getString("targetRelativePath");
				}
				if(options.has("downloadOption")){
					downloadOption = options.getString("downloadOption");
				}
			} catch (JSONException e) {
			}
		}
		// Remote URLs are cached under their encoded file name, inside targetRelativePath when
		// given; relative URLs map straight to the asset path of the URL itself.
		if(URLUtils.isHttp(url)){
			if(targetRelativePath  != null){
				localPath = Settings.getAssetPath(targetRelativePath , URLUtils.getEncodedFileNameFromUrl(url));
			}else{
				localPath = Settings.getAssetPath(URLUtils.getEncodedFileNameFromUrl(url));
			}
		}else{
			
			// The local path is taken before the URL becomes a server address, so the two differ:
			// "/css/a.css" is read from the asset path of "/css/a.css" but fetched from
			// ASSET_BASE_URL plus "css/a.css".
			localPath = Settings.getAssetPath(url);
			if(url.startsWith("/"))
				url= url.substring(1);
			url = AppConfig.ASSET_BASE_URL +url;
		}
		
		// The cached file is read up front, even when the server branch is taken later; a
		// corrupted file is logged and leaves response null.
		String response = null;
		if(localPath !=null && FileUtils.isExits(localPath)){
			try {
				response = FileUtils.readFile(localPath);
				Logger.log("Response: from cache" +response);
				Logger.log("Content type: from cache " +URLUtils.getContentType(url));
			} catch (ZFileCorruptedException e) {
				Logger.error(e);
			}
		}
		// if streaming is enabled fetch content from server, or from the local file when offline.
		// else send response from local file.
		if(AppConfig.isStreaming() && NetworkManager.isNetworkAvailable()){
			getContentFromServer(url, localPath, contentType, callback);
		}else if(!AppConfig.isStreaming()){
			if(localPath != null && FileUtils.isExits(localPath)){
				sendResponse(contentType, response, callback);
			}else{
				if("auto".equals(AppConfig.DOWNLOAD_OPTION) || (downloadOption!=null && (downloadOption.equalsIgnoreCase("streaming") || downloadOption.equalsIgnoreCase("auto")))){
					Logger.log("ZizeraRES: Inside getContent "+ url +" "+localPath);
					getContentFromServer(url, localPath, contentType, callback);
				}else{
					callback.onError(404, "");
				}
			}
		}else if(localPath != null && FileUtils.isExits(localPath)){
			sendResponse(contentType, response, callback);
		}else{
			callback.onError(ERRORCODE.NO_NETWORK.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));	
		}
	}

	/**
	 * Fetches the content from the server and passes it to the callback.
	 * 
	 * @param url
	 * @param localPath
	 * @param contentType
	 * @param callback
	 */
	
	private void getContentFromServer(final String url , final String localPath , final String contentType, final IServiceCallBack callback){
		
		// localPath is handed to the REST manager together with the URL, and the String it returns
		// on success is what reaches the callback.
		ZizeraRestManager.getRestManager().get(url, localPath, new ZRestCallback<String>() {
			
			@Override
			public void onError(int errorCode, String errorMesage) {
				callback.onError(errorCode, errorMesage);
			}
			
			@Override
			public void onSuccess(String data) {
				Logger.log("Response:" +data);
				Logger.log("Content type:" +URLUtils.getContentType(url));
				sendResponse(contentType, data, callback);
			}
			
			@Override
			public Class<?> getReturnType() {
				return String.class;
			}
		});
	}
	
	/**
	 * Passes data to the callback unchanged; contentType takes no part in the result.
	 */
	private void sendResponse(String contentType,String data,IServiceCallBack callback){
		String result = data;
		callback.setData(result);
	}
	
	/**
	 * Reports true when the raw-URL asset path or the encoded-name path existed and was removed,
	 * false when neither exists; stopping a running download happens in both cases.
	 */
	@Override
	public void remove(IServiceCallBack callback) {
		Logger.log("Resource: got request to remove "+url);
		final String localPath = Settings.getAssetPath(url);
		final String storedPath = Settings.getAssetPath(URLUtils.getEncodedFileNameFromUrl(url));
		Logger.log("Resource: asset path in phone "+localPath);
		// Only a publication folder or its pages folder yields an id, and only then is a running
		// download stopped.
		final String id = this.getPublicationId(url);
		if(id != null){
			this.stopIfDownloading(id);
		}
		File file = new File(localPath);
		// The encoded-name copy is deleted first; the raw-URL path is then removed as a directory
		// or as a file.
		if (file.exists() || new File(storedPath).exists()) {
			FileUtils.deleteFile(storedPath);
			if (file.isDirectory()){

				// Each asset linked to this URL loses that link, and its asset directory is
				// deleted only when no remaining association ties it to a different URL, so assets
				// shared with another URL stay.
				List<ResourceAssociationModel> models = Database.getFileAssociationDbHandler().getListByAssociatedTo(url);
				Logger.log("Res associationModels "+models);
				if(models!=null ){
					for(ResourceAssociationModel associationModel : models){
						try{
							String assetID=associationModel.getItemId();
							Database.getFileAssociationDbHandler().delete(associationModel.getId());
							List<ResourceAssociationModel> list = Database.getFileAssociationDbHandler().getListByItemId(assetID);
							boolean isAssociationEmpty = true;
							if(list == null || list.size() == 0){
								isAssociationEmpty = true;
							}else{
								for(ResourceAssociationModel model : list){
									// Associations whose associatedTo equals this URL, ignoring
									// case, do not count as another user.
									if(!(model.getAssociatedTo().equalsIgnoreCase(url))){
										isAssociationEmpty = false;
										break;
									}
								}
							}
							if(isAssociationEmpty){
								File assetsDir=new File(Settings.getAssetPath(associationModel.getRelativePath()));
								Logger.log("Resource : assetsDir = "+assetsDir);
								if(assetsDir.exists()){
									FileUtils.deleteDir(assetsDir);
								}
							
							}
						}catch(Exception e){}
						}
				}
				FileUtils.deleteDir(file);
				
			}else{
				FileUtils.deleteFile(localPath);
			}
			
			// Removing a whole publication drops its data-model directory; for
			// "data/publications/p1/pages/pg7" no id is found, so removeSearchData deletes page
			// pg7 from p1's search tables instead.
			if(id != null && canDeleteTableDir(url)){
				final String publicationtablePath=Settings.getDataModalPath("publications", id);
				File dbFile=new File(publicationtablePath);
				Logger.log("Resource : dbFile = "+dbFile);
				if(dbFile.exists() &&  dbFile.isDirectory()){
					FileUtils.deleteDir(dbFile);
				}
			}else{
			   this.removeSearchData(url);
			}
			callback.setData(true);
		}else{
			callback.setData(false);
		}
	}
	
	/**
	 * Stops the helper's download for the publication, then deletes its DownloadStatusModel row
	 * when one is stored; any failure is swallowed so the removal carries on.
	 */
	private void stopIfDownloading(@NonNull String publicationId){
		try{
			Logger.log("Resource : trying to stop downloading of "+publicationId);
			ResourceDownloaderHelper.stopDownload(publicationId);
			DownloadStatusModel model = new DownloadStatusModel();
			model.setId(publicationId);
			DownloadStatusModel stored = (DownloadStatusModel) Database.getZDbHandler().getObject(model);
			if(stored != null){
				Database.getZDbHandler().delete(model);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Splits on '/' and takes the third segment as the id when there are three segments, or four
	 * ending in "pages": "data/publications/p1" and "data/publications/p1/pages" both give "p1",
	 * while a page path gives null.
	 */
	private String getPublicationId(@NonNull String assetPathUrl){
		String id = null;
		try{
			if(assetPathUrl.contains("publications/")){
				String[] data = StringUtils.fastSplit(assetPathUrl, '/');
				Logger.log("Resource: Inside stopIfDownloading " + assetPathUrl + ";data:"+data);
				if((data.length == 3 || (data.length==4 && data[3].trim().equals("pages")))
						&& data[2].trim().length() > 0){
					id = data[2].trim();
				}
			}
		}catch(Exception e){}
		return id;
	}
	
	/**
	 * True for any path containing "publications/" except a four-segment path whose last segment
	 * is "pages".
	 */
	private boolean canDeleteTableDir(String assetPathUrl){
		boolean canDeleteTables = false;
		try{
			if(assetPathUrl.contains("publications/")){
				String[] data = StringUtils.fastSplit(assetPathUrl, '/');
				Logger.log("Resource: Inside canDeleteTableDir " + assetPathUrl + ";data:"+data);
				if((data.length > 3) && data.length == 4 && data[3].trim().equals("pages")){
					// the pages folder keeps the publication tables
				}else{
					canDeleteTables = true;
				}
			}
		}catch(Exception e){}
		return canDeleteTables;
	}
	
	/**
	 * Acts only on five-segment paths of the form x/publications/pub/pages/page, deleting rows
	 * with that pageid from fts_contentsearch and fts_suggestions in that publication's search
	 * database.
	 */
	private void removeSearchData(@NonNull String assetPathUrl){
		try{
			if(assetPathUrl.contains("publications/")){
				String[] data = StringUtils.fastSplit(assetPathUrl, '/');
				Logger.log("Resource: Inside removeSearchData " + assetPathUrl);
				for(int i=0;i<data.length;i++){
					Logger.log("Resource: search-data["+i+"] = "+data[i]);
				}
				if((data.length == 5) && data[3].trim().equals("pages")
						&& data[4].trim().length() > 0 && data[2].trim().length() > 0){
					String pageId = data[4].trim();
					String publid = data[2].trim();
					Logger.log("Resource: Trying to remove page : "+pageId +" from publication "+publid);
					SearchDbHandler handler = Database.getSearchDbHandler("publications", publid);
					JSONObject whereObj = new JSONObject();
					JSONObject wherenew = new JSONObject();
					try {
						wherenew.put("pageid", pageId);
						whereObj.put("where", wherenew);
					} catch (JSONException e) {}
					handler.remove("fts_contentsearch", whereObj);
					handler.remove("fts_suggestions", whereObj);
				}
			}
		}catch(Exception e){}
	}

	/**
	 * Does nothing and never invokes the callback.
	 */
	@Override
	public void setExpiry(JSONObject expiryData, DefaultServiceCallback callback) {
		
	}
	
	

}

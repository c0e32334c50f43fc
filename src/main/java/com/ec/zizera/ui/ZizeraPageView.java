package com.ec.zizera.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.PackageName;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.ShowDialogEvent;
import com.ec.zizera.internal.event.WebViewLoaded;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.page.PageContentType;
import com.ec.zizera.page.PageURL;
import com.ec.zizera.support.PackageHelper;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.ui.services.Publication;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.URLUtils;

import de.greenrobot.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public class providing a view that hosts a ZizeraWebView and loads pages in it.
 */
public class ZizeraPageView extends ZizeraLayout {
	public static int SCREEN_ORIENTATION = SystemUtils.getDeviceConfigOrientation();
	private PageContentType contentType = PageContentType.NATIVE_CONTENT;
	private ZizeraWebView zWebView;
	private ZizeraWebChromeClientImpl webChromeClient;

	Bundle bundle;
	/**
	 * volatile so a change made on one thread is seen on others.
	 */
	private volatile boolean isCustomVideoViewOpened = false;
	ZProgressView mDialog ;

	public ZizeraPageView(Context context) {
		super(context);
	}

	public ZizeraPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZizeraPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Get status of custom video element
	 * 
	 * @return boolean return true if custom video element is opened and false
	 *         otherwise
	 */
	public boolean isCustomVideoViewOpened() {
		return isCustomVideoViewOpened;
	}

	/**
	 * set status of video element
	 * 
	 * @param value
	 *            true if custom video element is opened and false otherwise
	 */
	public void setCustomVideoViewOpened(boolean value) {
		isCustomVideoViewOpened = value;
	}

	/**get current Content Type of view
	 */
	public PageContentType getContentType() {
		return contentType;
	}

	/** Set content type as PageContentType.NATIVE_CONTENT on native viewer opened else PageContentType.WEB_CONTENT
	 */
	public void setContentType(PageContentType type) {
		contentType = type;
	}

	/**add default/native view for ZizeraWebView
	 * @param bundle
	 */
	public void addZizeraWebView(@Nullable Bundle bundle) {
		addZizeraWebView(bundle ,null);
	}

	/**add native/default view for ZizeraWebView on device
	 * @param bundle
	 * @param webview
	 */
	public void addZizeraWebView(@Nullable Bundle bundle , ZizeraWebView webview) {
		// The webview is created only once; later calls reuse it and ignore the webview argument.
		if (zWebView == null) {
			zWebView = (webview == null) ? new DefaultZizeraWebView(getContext()) : webview;
		}
		final RelativeLayout mFullscreenContainer;
		mFullscreenContainer = new RelativeLayout(ZizeraApplication.getActivity());
		mFullscreenContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

        zWebView.getView().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		zWebView.getView().setVisibility(View.VISIBLE);
        // The view of a supplied webview must be a DefaultZizeraWebView, or this cast throws
        // ClassCastException.
        webChromeClient = new ZizeraWebChromeClientImpl(this, mFullscreenContainer,((DefaultZizeraWebView)zWebView.getView()));
		webChromeClient.setOnToggledFullscreen(new ZizeraWebChromeClientImpl.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				if (fullscreen) {
					WindowManager.LayoutParams attrs = ZizeraApplication.getActivity().getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					ZizeraApplication.getActivity().getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						ZizeraApplication.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					// Force Screen orientation to Auto rotate.
					ZizeraApplication.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					WindowManager.LayoutParams attrs = ZizeraApplication.getActivity().getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					ZizeraApplication.getActivity().getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						ZizeraApplication.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					// FLAG_FULLSCREEN is set again right after being cleared, so after a video the
					// window stays fullscreen and only keep-screen-on and the system UI state are
					// restored.
					ZizeraApplication.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// Force Screen orientation to SCREEN_ORIENTATION.
					ZizeraApplication.getInstance().setOrientation(SCREEN_ORIENTATION);
				}
			}
		});
		zWebView.setWebChromeClient(webChromeClient);

		zWebView.setWebViewClient(new ZizeraWebViewClientImpl());
		// A null bundle keeps any previously stored state rather than clearing it.
		if(null!=bundle)
			this.bundle=bundle;
		addView(zWebView.getView());
		// The fullscreen container is added after the webview so it is drawn on top of it.
		addView(mFullscreenContainer);
	}

	/**get current configured WebChromeClient
	 */
	public ZizeraWebChromeClientImpl getWebChromeClient() {
		return webChromeClient;
	}

	/**
	 * Renders the url on the webview, restoring the saved state first if there is one
	 * @param url
	 */
	public void loadUrl(@NonNull String url) {
		if (zWebView != null) {
			if (bundle != null) {
				// Saved state takes precedence; the url is loaded only when there is no bundle or
				// restoring it fails.
				if(!zWebView.restore(bundle))
				zWebView.loadURL(url);
				bundle = null;
			} else {
				zWebView.loadURL(url);
			}
		}
	}

	/**
	 * Resolves the page url of a publication and renders it on the webview
	 * @param url
	 * @param pubId
	 * @param page
	 */
	public void loadUrl(@NonNull String url , @NonNull String pubId , @NonNull JSONObject page) {
		loadUrl(url , pubId , page , null);
	}
	/**
	 * Resolves the page url of a publication and renders it on the webview
	 * @param url
	 * @param pubId
	 * @param page
	 * @param callback receives errors; if null they are dispatched as application error events
	 */
	public void loadUrl(@NonNull String url , @NonNull String pubId , @NonNull JSONObject page ,LoadCallback callback) {
		String basePath = FileManager.getPageBasePath();
		// Relative or local urls are resolved against the publication only when the page base path
		// exists; otherwise the error is reported and url is set to the empty string.
		if (url == null || !URLUtils.isHttp(url)) {
			if (FileUtils.isExits(basePath)) {
				url = PageURL.get(url, pubId, page);
			} else {
				if(callback!=null){
					callback.onError(ERRORCODE.UNKNOWN_ERROR.getCode() , ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));
				}else {
					AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", ERRORCODE.UNKNOWN_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR")));
				}
				url = "";
			}
		}
		Logger.log("URL : " + url);

		// Any url is loaded while the network is available. Without it, an http url, or a local url
		// while NETWORK_OPTION is "online", is reported as NO_NETWORK instead.
		if ((!URLUtils.isHttp(url) && !AppConfig.NETWORK_OPTION.equalsIgnoreCase("online")) || NetworkManager.isNetworkAvailable(true)) {
			loadUrl(url);
		} else {
			if(callback!=null){
				callback.onError(ERRORCODE.NO_NETWORK.getCode() , ResourceLoader.getString("dialogue.NO_INTERNET"));
			}else {
				AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", ERRORCODE.NO_NETWORK.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET")));
			}
		}
	}

	/**
	 * Within this class only onError is called.
	 */
	public interface LoadCallback{
		void onStart();
		void onError(int code,String message);
		void onLoaded(Publication publication);
	}

	/**
	 * Checks whether the url may be rendered in the webview; mailto: and market: urls are handed to other apps
	 * @param url
	 * @param whiteList
	 * @return true if the url may be rendered
	 */
	public boolean canRender(String url, JSONArray whiteList) {
		if (url == null || url.length() == 0)
			return false;
		// Test builds accept every non-empty url.
		if (Settings.isJasmineTestBuild) {
			return true;
		}
		if (URLUtil.isValidUrl(url)) {
			if (URLUtils.isDomainListed(url, whiteList)) {
				return true;
			}
			if (URLUtils.isValidFileUrl(url)) {
				return true;
			}
		} else {
			// mailto: and market: urls are handed to other apps and still return false, so the
			// WebView does not load them as well.
			if (url.startsWith("mailto:")) {
				openEmail(url.replaceFirst("mailto:", "").trim());
			}
			else if(url.startsWith("market:")) {
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException anfe) {
				}
			}
		}

		return false;
	}

	/** Opens an email composer for the recipient
	 * @param recipient
	 */
	public void openEmail(String recipient) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendEmailIntent(intent, null);
	}

	/**
	 * Sends the intent to the default email app, or to a chooser of email apps if it is not available
	 *
	 * @param serviceIntent
	 * @param callBack
	 */
	public void sendEmailIntent(Intent serviceIntent, IServiceCallBack callBack) {
		if (PackageHelper.isInstalled(PackageName.EMAIL.getDefaultPackageName())
				&& PackageHelper.isAppEnabled(PackageName.EMAIL.getDefaultPackageName())) {
			serviceIntent.setPackage(PackageName.EMAIL.getDefaultPackageName());
			openShareIntent(serviceIntent);
		} else {
			Intent emailIntent = PackageHelper.customEmailIntentChooser(serviceIntent, PackageHelper.getEmailIntents());

			if (emailIntent != null) {
				openShareIntent(emailIntent);
			}
			else {
				emailAppsNotInstalled(callBack);
			}
		}
	}

	/**
	 * Informs the user that no email app is installed, or opens the store page of the default email app
	 * @param callback
	 */
	public void emailAppsNotInstalled(IServiceCallBack callback) {
		if (ZizeraApp.BuildConfig.isChinaStoreBuild) {
			String title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
			String message = ResourceLoader.getString("share.TITLE_EMAIL") + " " + ResourceLoader.getString("app.NOT_INSTALLED");
			AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_INFO, title, message));
		} else {
			try {
				// The store app is tried first through the market scheme; when no app handles it,
				// the store web page is opened instead.
				openShareIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId())));
			} catch (android.content.ActivityNotFoundException anfe) {
				openShareIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId())));
			}
		}
	}

	private void openShareIntent(Intent intent) {
		// NEW_TASK is required because the activity is started from the application context.
		// setFlags replaces any flags already on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ZizeraApplication.getContext().startActivity(intent);
	}

	public ZizeraWebView getZizeraWebView() {
		return zWebView;
	}

	private class ZizeraWebViewClientImpl implements ZizeraWebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(ZizeraWebView view, String url) {
			Logger.log("WebView: loading url " + url);
			if (ZizeraApplication.getAppManifest() != null && canRender(url, ZizeraApplication.getAppManifest().getWhiteList())) {
				boolean byPass = false;
				// Offline file pages are reloaded with the offline flag added to the query
				if(!NetworkManager.isNetworkAvailable() && URLUtil.isFileUrl(url) && !url.contains("_app_online")){
					String anchor = "";
					if(url.contains("#")){
						String[] splitUrl = StringUtils.fastSplit(url, '#');
						url = splitUrl[0];
						anchor = "#"+splitUrl[1];
					}
					String online = "&_app_online=false";
					if(!url.contains("?")){
						online = "?_app_online=false";
					}
					url += online+anchor;
					loadUrl(url);
					byPass = true;
				}
				return byPass;
			}else{
				ZizeraApplication.isDebugBuild();
			}
            // Urls that cannot be rendered, or any url while there is no app manifest, are
            // consumed so the WebView never loads them.
            return true;
		}

		@Override
		public void onPageFinished(ZizeraWebView view , String url) {
			Logger.log("WebView: onPageFinished url " + url + "," + view);
			AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.PAGE_LOADED.toString(),new JSONObject()));
			AppEventDispatcher.notify(new WebViewLoaded(1,url));
			view.show();
			hideProcessing();
			Logger.showBreakupLoadingTime("Time Taken ZizeraPageView : on page finished");
		}

		@Override
		public void onPageStarted(ZizeraWebView view , String url) {
			Logger.log("WebView: onPageStarted url "+url);
			AppEventDispatcher.notify(new WebViewLoaded(0,url));
			// The page stays hidden behind the progress view until onPageFinished shows it again.
			view.hide();
			Logger.showBreakupLoadingTime("ZizeraPageView onPageStarted:");
			showProcessing();
		}

		@Override
		public void onReceivedLoadError(ZizeraWebView view, int errorCode, String description, String failingUrl) {
			String message = "WEB::WebView: onPageFailed errorCode: " + errorCode + ";description:" + description + ";failingUrl:" + failingUrl;
			Logger.log(message);
			String errorMessage = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
			int errorCodeValue = ERRORCODE.UNKNOWN_ERROR.getCode();

			// Load errors are reported as NO_NETWORK when offline and as UNKNOWN_ERROR otherwise.
			if (!NetworkManager.isNetworkAvailable()) {
				errorMessage = ResourceLoader.getString("dialogue.NO_INTERNET");
				errorCodeValue = ERRORCODE.NO_NETWORK.getCode();
			}

			AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorCodeValue, errorMessage));
		}
	}

	/**
	 * Shows progress view
	 */
	public void showProcessing() {
		showProcessing(null , ZProgressView.Mode.INDETERMINATE.name());
	}

	/**
	 * Shows progress view
	 */
	public void showProcessing(final View view,String mode) {
		// The dialog is built once, so view and mode apply only to the first call after it was
		// last hidden; later calls reuse the existing dialog.
		if (mDialog == null) {
			mDialog = new ZProgressView(getContext(),mode);
			if(view!=null){
				mDialog.setProgressView(view);
			}
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Every key is consumed, so Back cannot dismiss the progress view while a page
					// loads.
					return true;
				}
			});

		}
		// getContext() must be an Activity. Showing is skipped while it is finishing, and
		// IllegalArgumentException from a detached window is ignored.
		if (mDialog != null && !((Activity) getContext()).isFinishing()) {
			try {
				mDialog.show();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Hides progress view
	 */
	public void hideProcessing() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
			// The dialog is dropped so the next showProcessing builds a new one with the requested
			// mode; a dialog that is not showing is kept.
			mDialog = null;
		}
	}

}

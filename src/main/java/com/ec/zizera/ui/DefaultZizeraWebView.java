/*
 * A WebView that configures itself in every constructor and adapts the ZizeraWebView interface
 * onto WebView calls. Setup enables JavaScript, allows file access and disables caching. It also
 * binds a ZJSInterfaceInstance to the host Activity as a page-visible bridge. setup casts the
 * context to Activity, so the view must be created with one. A configuration-change
 * BroadcastReceiver is created during setup but is only registered and unregistered on that
 * Activity when the host calls registerReceiver and unregisterReceiver. Fragment navigation and
 * script evaluation use javascript: URLs below API 19 and evaluateJavascript from API 19 on.
 */
package com.ec.zizera.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.web.ZJSInterfaceInstance;

public class DefaultZizeraWebView extends WebView implements ZizeraWebView {
	
	Activity mActivity;
	private BroadcastReceiver receiver;
	
	private ZJSInterfaceInstance mJsi;    

	private ZizeraWebChromeClientImpl videoEnabledWebChromeClient;

	public DefaultZizeraWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	public DefaultZizeraWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public DefaultZizeraWebView(Context context) {
		super(context);
		setup(context);
	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setup(Context context) {
		 
		this.setInitialScale(0);
		this.setVerticalScrollBarEnabled(false);
		Logger.log("Webkit Version : " + getSettings().getUserAgentString());
		// Passing true also deletes cached files on disk, on every construction of the view.
		clearCache(true);
		
		WebSettings ws = this.getSettings();
		
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Hides the built-in zoom controls.
		ws.setBuiltInZoomControls(false);
		ws.setAllowFileAccess(true);

		// whether the WebView should load image resources of not.
		ws.setLoadsImagesAutomatically(true);

		// allow multiple windows
		ws.setSupportMultipleWindows(true);

		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(false);
		ws.setAppCacheEnabled(false);
		
		// API 19 is the first level with setWebContentsDebuggingEnabled; remote debugging is
		// turned on only in debug builds.
		if (Build.VERSION.SDK_INT >= 19 && ZizeraApplication.isDebugBuild()) {
			enableRemoteDebugging();
    	}
	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs may read other file URLs, but not content from other
			// origins.
			ws.setAllowUniversalAccessFromFileURLs(false);
			ws.setAllowFileAccessFromFileURLs(true);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets media start playing without a user tap.
			ws.setMediaPlaybackRequiresUserGesture(false);
		}
		
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		// Combined with the cleared cache, every load is fetched fresh.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Throws ClassCastException if the view was built with a non-Activity context.
		addJavascriptInterface((Activity)context);
		
		requestFocus(FOCUS_DOWN);
		
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, Intent intent) {
					updateUserAgentString();
				}
			};
		}

	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void enableRemoteDebugging() {
		try {
			WebView.setWebContentsDebuggingEnabled(true);
		} catch (IllegalArgumentException e) {
			Logger.error("Failed to set debugging enable", e);
		}
	}
	
	
	
	
	private void addJavascriptInterface(Activity context) {
		
		Logger.log("Adding javascript interface:::");
		this.mActivity = context;
		mJsi = new ZJSInterfaceInstance(this, context);
		// Scripts in the page reach mJsi through the global name zizeraJSInterface.
		this.addJavascriptInterface(mJsi, "zizeraJSInterface");
	}

	private void updateUserAgentString() {
		getSettings().getUserAgentString();
	}

	
	@Override
	public void loadDataWithBaseURL(String baseURL, String data, String mimeType, String encoding, String url) {
		super.loadDataWithBaseURL(baseURL, data, mimeType, encoding, url);
	}

	@Override
	public void loadURL(String url) {
		loadUrl(url, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void reload(int mode) {
		Logger.log("WebView: calling loadUrl " + mode);
		// The mode argument is only logged; every mode does a plain reload.
		super.reload();
	}
	
	@Override
	public boolean onNewIntent(Intent newIntent) {
		return false;
	}

	@Override
	public void loadFragment(String pageName) {
		Logger.log("WebView:: loading fragment:" + pageName);
		// Setting location.hash jumps to the anchor without reloading; pageName "intro" becomes
		// location.hash='#intro'.
		if(Build.VERSION.SDK_INT < 19) {
			Logger.log("WebView :: Lower that 19 so trying load url to go to a fragment:" + pageName);
			loadURL("javascript:location.hash='#" + pageName + "'");
		} else {
			Logger.log("Above 19 so trying evaluate script to go to a fragment:" + pageName);
			this.evaluateJavascript("location.hash='#" + pageName + "'", new ValueCallback<String>() {
			    @Override
			    public void onReceiveValue(String s) {
			        Logger.log("WebView:: log " + s);
			    }
			});
		}
	}

	@Override
	public void unregisterReceiver() {
		if (receiver != null) {
			// Must follow a matching registerReceiver call, since Android throws when
			// unregistering a receiver that is not registered.
			mActivity.unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void registerReceiver() {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			mActivity.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void setWebViewClient(final ZizeraWebViewClient webViewClient) {
		// Wraps the callback object so it receives this view instead of the raw WebView, then
		// still runs the default behaviour for page start and finish.
		this.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				return webViewClient.shouldOverrideUrlLoading(DefaultZizeraWebView.this, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webViewClient.onPageStarted(DefaultZizeraWebView.this, url);
				 
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webViewClient.onPageFinished(DefaultZizeraWebView.this, url);
				super.onPageFinished(view, url);
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(ZizeraWebChromeClientImpl webChromeClient) {
		if (webChromeClient instanceof ZizeraWebChromeClientImpl) {
			videoEnabledWebChromeClient = webChromeClient;
		}
		super.setWebChromeClient(webChromeClient);
	}
	


	@Override
	public boolean restore(Bundle restoreBundle) {
		// Succeeds when restoreState returns a back/forward list, that is, when the bundle held
		// saved state.
		return super.restoreState(restoreBundle) != null;
	}

	@Override
	public boolean save(Bundle saveBundle) {
		return super.saveState(saveBundle) != null;
	}


	@Override
	public void setWebChromeClient(ZizeraWebChromeClient client) {
		
	}


	@Override
	public boolean containsHistory() {
		// More than one history entry means there is a page to go back to.
		return this.copyBackForwardList().getSize() > 1;
	}



	@Override
	public void evaluateJS(String script) {

		// Same API split as loadFragment; on API 19 and above the script's result is received and
		// dropped.
		if(Build.VERSION.SDK_INT < 19) {
			loadURL("javascript:" + script);
		} else {
			super.evaluateJavascript(script, new ValueCallback<String>() {@Override
				public void onReceiveValue(String s) {

		     	
			}
			});
		}
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void hide() {
		// GONE also removes the view from layout, unlike INVISIBLE.
		this.setVisibility(View.GONE);
	}


	@Override
	public View getView() {
		return this;
	}


}

package com.ec.zizera.ui;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ec.zizera.internal.log.Logger;

/**
 * This class serves as the web chrome client to be used by the {@link ZizeraPageView} class.
 * It handles full screen video playback.
 *
 */
public class ZizeraWebChromeClientImpl extends WebChromeClient implements ZizeraWebChromeClient,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * True only between a handled onShowCustomView and the matching hide. It guards
     * onHideCustomView and onBackPressed.
     */
    private boolean isVideoFullscreen;
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;

    private View pageView;
    private ViewGroup videoContainer;
    private DefaultZizeraWebView webView;
    private View loadingView;

    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * Instantiates a new Zizera web chrome client impl.
     */
    public ZizeraWebChromeClientImpl() {
    }

    /**
     * Instantiates a new Zizera web chrome client impl.
     *
     * @param view           the view
     * @param videoContainer the video container
     */
    public ZizeraWebChromeClientImpl(View view, ViewGroup videoContainer) {
        this.pageView = view;
        this.videoContainer = videoContainer;
        this.loadingView = null;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    public ZizeraWebChromeClientImpl(View view, ViewGroup videoContainer,
                                     DefaultZizeraWebView webView) {
        this.pageView = view;
        this.videoContainer = videoContainer;
        this.loadingView = null;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    /**
     * Instantiates a new Zizera web chrome client impl.
     *
     * @param view           the view
     * @param videoContainer the video container
     * @param loadingView    the loading view
     * @param webView        the web view
     */
    public ZizeraWebChromeClientImpl(View view, ViewGroup videoContainer, View loadingView,
                                     DefaultZizeraWebView webView) {
        this.pageView = view;
        this.videoContainer = videoContainer;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    @Override
    public boolean onConsoleMessage(String message) {
        Logger.log("WebView: " + message);

        // Returning true marks the console message as handled after it is logged.
        return true;
    }

    /**
     * Checks if a video is being shown fullscreen
     * or not.
     *
     * @return true if a video is being shown fullscreen, otherwise false.
     */
    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only FrameLayout custom views are shown. Any other view is ignored, and its callback is
        // not kept.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;

            // The focused child decides how the end of playback is detected. A VideoView gets the
            // media listeners; a SurfaceView gets a script hook when JavaScript is enabled.
            View internalView = frame.getFocusedChild();

            this.isVideoFullscreen = true;
            this.videoViewContainer = frame;
            this.videoViewCallback = callback;

            // Needs videoContainer and pageView, so only the constructors that take them can show
            // full screen video.
            this.videoContainer.addView(this.videoViewContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.videoContainer.setVisibility(View.VISIBLE);

            if (internalView instanceof VideoView) {
                VideoView video = (VideoView) internalView;
                video.setOnPreparedListener(this);
                video.setOnCompletionListener(this);
                video.setOnErrorListener(this);
            } else if (this.webView != null && this.webView.getSettings().getJavaScriptEnabled() &&
                    internalView instanceof SurfaceView) {
                // Hook the HTML5 video's 'ended' event so the page notifies the JS interface.
                StringBuilder stringBuilder = new StringBuilder();
                // Redeclaring the "last" variable with var keeps its earlier value. This means
                // injecting again for the same first <video> element does not add a second 'ended'
                // listener. The page must expose zizeraJSInterface.
                stringBuilder.append("javascript:");
                stringBuilder.append("var _ytrp_html5_video_last;");
                stringBuilder.append(
                        "var _ytrp_html5_video = document.getElementsByTagName('video')[0];");
                stringBuilder.append(
                        "if (_ytrp_html5_video != undefined && " + "_ytrp_html5_video != _ytrp_html5_video_last) {");
                stringBuilder.append("_ytrp_html5_video_last = _ytrp_html5_video;");
                stringBuilder.append("function _ytrp_html5_video_ended() {");
                stringBuilder.append("zizeraJSInterface.notifyVideoEnd();");
                stringBuilder.append("}");
                stringBuilder.append("_ytrp_html5_video.addEventListener('ended', "
                        + "_ytrp_html5_video_ended);");
                stringBuilder.append("}");
                this.webView.loadUrl(stringBuilder.toString());
            }

            ((ZizeraPageView)this.pageView).setCustomVideoViewOpened(true);
            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Does nothing unless a custom view is currently shown, so repeated calls from completion,
        // errors and back presses are harmless.
        if (this.isVideoFullscreen) {
            this.videoContainer.setVisibility(View.INVISIBLE);
            this.videoContainer.removeView(this.videoViewContainer);
            this.pageView.setVisibility(View.VISIBLE);
            ((ZizeraPageView)this.pageView).setCustomVideoViewOpened(false);

            // The hidden notification is skipped for callbacks whose class name contains
            // ".chromium.".
            if(this.videoViewCallback != null && !this.videoViewCallback.getClass().getName().contains
                    (".chromium.")) {
                videoViewCallback.onCustomViewHidden();
            }

            // State is cleared so the next onShowCustomView starts fresh.
            this.isVideoFullscreen = false;
            this.videoViewContainer = null;
            this.videoViewCallback = null;
            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is hidden again only in onPrepared, which fires only on the VideoView
        // path.
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);

            return this.loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of playback leaves full screen.
        this.onHideCustomView();
    }

    /**
     * When the Activity's onBackPressed method is called, you should call this method.
     *
     * @return true if back was pressed, false if there is not a video playing fullscreen.
     */
    public boolean onBackPressed() {
        if (this.isVideoFullscreen) {
            // A video is playing fullscreen, so leave fullscreen and return that we are handling
            // this.
            this.onHideCustomView();

            return true;
        }

        // A video wasn't playing fullscreen, so let the app handle the back action.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, so a playback error leaves
        // full screen as well.
        return false;
    }

    /**
     * An interface for intercepting fullscreen toggle events.
     */
    public interface ToggledFullscreenCallback {
        /**
         * This method is invoked when a video is being toggled into, and out of fullscreen.
         *
         * @param fullscreen bool value indicating whether we are in fullscreen or not.
         */
        void toggledFullscreen(boolean fullscreen);
    }
}

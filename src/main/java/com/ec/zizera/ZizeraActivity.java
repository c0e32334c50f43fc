/*
 * An Android Activity hosts the web-based page view and passes each lifecycle step to a
 * ZizeraLifecycleDelegate, which it creates in onCreate. It runs fullscreen, sets orientation from
 * app settings and device type, and turns page launches into history pushes plus PageLoadEvents. A
 * single progress view is created lazily on the UI thread and reused for every show and dismiss
 * afterwards.
 */
package com.ec.zizera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ZizeraLifecycleDelegate;
import com.ec.zizera.ui.ZizeraPageView;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.ec.zizera.util.SystemUtils;

/**
 * <p/>
 * This class is responsible for managing lifecycle of Zizera activity.
 * <p/>
 * Setting custom orientation and Progress view for Zizera application
 */
public class ZizeraActivity extends Activity implements ZizeraApplication.ApplicationLifecycleCallbacks,
        ZizeraApplication.ActivityChangeCallbacks {

    public Activity mContext;
    public ZizeraLifecycleDelegate mLifecycleDelegate;
    private ZProgressView mProgressView;

    ZizeraPageView pageView;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The delegate is created before anything else uses it, since every lifecycle callback
        // below calls it unguarded.
        mLifecycleDelegate = new ZizeraLifecycleDelegate(this, savedInstanceState);

        //Add event listener for application lifecycle
        ZizeraApplication.getInstance().addApplicationLifecycleCallbacks(this);
        ZizeraApplication.getInstance().setActivityChangeCallbacks(this);

        // Hide status bar
        mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Phones are locked to portrait when Settings.isAppMobileOrientation is set. Tablets, and
        // phones without that setting, follow the sensor.
        if (Settings.isAppMobileOrientation && !SystemUtils.isTablet(mContext)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onResume() {
        mContext = this;
        mLifecycleDelegate.onResume();
        super.onResume();
    }

    @Override
    protected void onStart() {
        mLifecycleDelegate.onStart();
        super.onStart();
    }

    @Override
    protected void onPause() {
        mLifecycleDelegate.onPause();
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onStop() {
        mLifecycleDelegate.onStop();
        // This activity stops receiving application lifecycle callbacks once it is stopped.
        ZizeraApplication.getInstance().removeApplicationLifecycleCallbacks(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mLifecycleDelegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onBackPressed() {
        // Default back handling, usually finishing the activity, runs only when the delegate
        // returns true. Otherwise the delegate has handled back itself.
        if (mLifecycleDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Once finishing, key-ups are consumed and ignored. A back key-up is routed to
        // onBackPressed and reported as handled.
        if (isFinishing()) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log("Back Press");
            onBackPressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);

        }

    }

    @Override
    protected void onDestroy() {
        mLifecycleDelegate.onDestroy();
        Logger.log("ECS:: onDestroy");
        // A progress view still showing is dismissed before the activity is destroyed.
        if (getProgressView() != null && getProgressView().isShowing()) {
            getProgressView().dismiss();
        }
        super.onDestroy();
    }

    protected void setCurrentPageId(String pageId) {
        mLifecycleDelegate.setCurrentPageId(pageId);
    }

    /*
    change current activity with delay, should be used for cases like intro page,etc
     */
    public void startActivityWithDelay(final String pageId, int delay) {
        // A Handler built without a looper uses the calling thread's looper, so the delayed launch
        // runs on that thread. It always replaces the current state and passes no data.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                launchPage(pageId, null, true);
            }
        }, delay);
    }

    public void launchPage(String toPageId, Object data, boolean isReplace) {

        Logger.log("HISTORY_ launching page " + toPageId);

        // The "bootstrap" page is never pushed into history. Other pages are pushed with
        // !isReplace, so a replacing launch is marked differently from an opening one.
        if (!toPageId.equals("bootstrap")) {
            AppHistory.getInstance().push(new ZUrl(!isReplace, toPageId));
        }

        // isReplace chooses the event type: CHANGE_STATE when replacing, OPEN otherwise.
        AppEventDispatcher.notify(new PageLoadEvent(toPageId, data, isReplace ? PageLoadEvent.EventType.CHANGE_STATE : PageLoadEvent.EventType.OPEN));
    }

    public ZProgressView getProgressView() {

        return mProgressView;
    }

    public ZProgressView getProgressView(final String mode) {

        // Creation is posted to the activity's UI thread and only happens once. The mode matters
        // only at that first creation, and later calls reuse the same view whatever mode they
        // pass.
        ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressView == null) {
                    mProgressView = new ZProgressView(ZizeraApplication.getActivity(), mode);
                }
            }
        });
        // Called from another thread, this may return the field before the posted creation has
        // run.
        return mProgressView;
    }

    public void setProgressVisibility(final boolean isVisible, final String mode) {

        // This runnable already runs on the UI thread, so the nested runOnUiThread in
        // getProgressView(mode) runs at once and the view exists before show or dismiss.
        ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    getProgressView(mode).show();
                } else {
                    getProgressView(mode).dismiss();
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);

    }

    public void setContentView() {
        setContentView(getZizeraPageView());
    }

    public ZizeraPageView getZizeraPageView() {


        Logger.showBreakupLoadingTime("Time Taken : page load all item start");
        // Each call builds a new page view, hands it to the delegate and starts loading. Calling
        // it again replaces the view the delegate holds.
        pageView = new ZizeraPageView(this);
        pageView.setBackgroundColor(getResources().getColor(android.R.color.white));
        pageView.addZizeraWebView(null);
        mLifecycleDelegate.setWebView(pageView);
        mLifecycleDelegate.loadUrl();
        return pageView;
    }

    @Override
    public void setOrientation(final int direction) {

        // Orientation is applied to the activity returned by ZizeraApplication.getActivity(), not
        // necessarily this instance. The request is skipped while that activity is finishing.
        if (!ZizeraApplication.getActivity().isFinishing()) {


            ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Portrait and landscape are applied as given, and any other value becomes
                    // unspecified. The chosen value is also recorded in
                    // ZizeraPageView.SCREEN_ORIENTATION.
                    if (direction == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        Logger.log("direction PORTRAIT");
                        ZizeraApplication.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ZizeraPageView.SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (direction == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        Logger.log("direction LANDSCAPE");
                        ZizeraApplication.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ZizeraPageView.SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        Logger.log("direction auto");
                        ZizeraApplication.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        ZizeraPageView.SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mLifecycleDelegate.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onApplicationPause() {

    }

    @Override
    public void onApplicationResume() {

    }


}

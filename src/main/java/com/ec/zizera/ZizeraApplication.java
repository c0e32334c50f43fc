package com.ec.zizera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;

/**
 * ZizeraApplication class is used to store global variable at Application Scope.
 * This variable are used widely used across the application.
 * Avoid adding variable to this class without Application Scope.
 */
public class ZizeraApplication extends MultiDexApplication {

    /**
     * Set only through setActivity. It is null until then.
     */
    public static Activity mActivity;

    /**
     * mContext holds globally used context.
     */
    private static Context mContext;

    /**
     * Holds manifest object of the application
     */
    private static Manifest mAppManifest;

    /**
     * null means not computed yet. The first isDebugBuild call fills it and later calls reuse it.
     */
    private static Boolean isDebuggable = null;

    private ArrayList<ApplicationLifecycleCallbacks> mListeners;
    private static boolean mInBackground;
    private static ZizeraApplication mInstance;

    private ActivityChangeCallbacks activityChangeCallbacks;

    /**
     * @return Activity parent activity
     */
    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity zizeraActivity){
        mActivity = zizeraActivity;
    }

    /**
     * Get Global Content
     *
     * @return globally used context
     */
    public static Context getContext() {
        return mContext;
    }

    public static ZizeraApplication getInstance() {
        if (mInstance == null) {
            mInstance = new ZizeraApplication();
        }
        return mInstance;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Get resources of the globally used context
     *
     * @return resources of the globally used context
     */
    public static Resources getZizeraResources() {
        // Needs the context to be set first, by the provider or by onCreate.
        return getContext().getResources();
    }


    /**
     * Get default display from the window service
     *
     * @return
     */
    public static Display getZizeraSystemService() {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static boolean isApplicationInBackground() {
        Logger.log("isApplicationInBackground :" + mInBackground);
        return mInBackground;
    }

    /**
     * True if the package is marked debuggable or the SDK build config says so. The result is
     * cached for the life of the process.
     */
    public static boolean isDebugBuild() {

        if (isDebuggable == null) {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e);
            }
            boolean debuggable = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))
                    || com.ec.zizera.internal.configuration.BuildConfig.isDebuggable;
            isDebuggable = debuggable;
        }

        return isDebuggable;
    }

    public static Manifest getAppManifest() {
        return mAppManifest;
    }

    /**
     * Sets manifest object of the application
     *
     * @param appManifest
     */
    public static void setAppManifest(Manifest appManifest) {
        mAppManifest = appManifest;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces the context set earlier by ZizeraAppProvider with the Application itself.
        mContext = this;
        // Time before application initiallization
        Settings.appStartTime = System.currentTimeMillis();
        Settings.appEndTime = System.currentTimeMillis();
        Settings.appBreakupStartTime = System.currentTimeMillis();
        Logger.log("ZIZERA::: BREAKUP Time App Start::" + Settings.appStartTime);
        MultiDex.install(this);
        Logger.log("Zizera Application created...");
        Logger.log("BuildConfig Flavour : " + ZizeraApplication.getContext().getApplicationInfo().packageName);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // This method is for use in emulated process environments.
        // It will never be called on a production Android device,
        // where processes are removed by simply killing them;
        // no user code (including this callback) is executed when doing so.
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This is called when the overall system is running low on memory,
        // and would like actively running processes to tighten their belts.
        // The default implementation empties all background processes
        // with no activity state, in an effort to reclaim as much space as possible.
        Logger.log("Inside onLowMemory()");
    }

    public void setActivityChangeCallbacks(ActivityChangeCallbacks activityChangeCallbacks) {
        this.activityChangeCallbacks = activityChangeCallbacks;
    }

    /**
     * The list is created lazily. Registering the same callback twice makes it fire twice.
     */
    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks applicationLifecycleCallbacks) {
        if (mListeners == null) {
            mListeners = new ArrayList<ApplicationLifecycleCallbacks>();
        }
        mListeners.add(applicationLifecycleCallbacks);
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks applicationLifecycleCallbacks) {
        if (mListeners == null) {
            return;
        }
        mListeners.remove(applicationLifecycleCallbacks);
    }

    /**
     * The flag is set before listeners run, so they already see the app as in the background.
     */
    public void onActivityPause(Activity activity) {
        mInBackground = true;
        Logger.log("AppManager is inbackground..");
        if (mListeners != null) {
            for (ApplicationLifecycleCallbacks applicationLifecycleCallbacks : mListeners) {
                applicationLifecycleCallbacks.onApplicationPause();
            }
        }
    }

    /**
     * Listeners run before the flag is cleared, so during onApplicationResume the app still
     * reports itself as in the background.
     */
    public void onActivityResume(Activity activity) {
        if (mListeners != null) {
            for (ApplicationLifecycleCallbacks applicationLifecycleCallbacks : mListeners) {
                applicationLifecycleCallbacks.onApplicationResume();
            }
        }

        mInBackground = false;
        Logger.log("AppManager is foreground..");
    }

    /**
     * The request is dropped when no ActivityChangeCallbacks has been set.
     */
    public void setOrientation(int requestedDeviceOrientation) {
        if (activityChangeCallbacks != null) {
            activityChangeCallbacks.setOrientation(requestedDeviceOrientation);
        }
    }

    public interface ActivityChangeCallbacks {
        void setOrientation(int requestedDeviceOrientation);
    }

    public interface ApplicationLifecycleCallbacks {
        void onApplicationPause();

        void onApplicationResume();
    }
}

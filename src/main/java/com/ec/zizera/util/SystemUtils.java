/*
 * Static store and lookup of device facts for the app, read through ZizeraApplication's context
 * and resources. Some values are cached on first use in static fields (density, camera, gyroscope,
 * device ID). Screen size and the tablet flags are only filled when setDeviceConfiguration and
 * setDeviceType are called, so getWidth, getHeight, getDensityDpi, isLargeTablet and the isTablet
 * field read zero or false until then. Other getters query the live configuration on every call,
 * and getDeviceSettingsAsJson gathers values of both kinds into one JSON object.
 */
package com.ec.zizera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    /**
     * Values returned by getDeviceType and placed under KEY_TYPE in the settings JSON.
     */
    static final String MOBILE = "mobile";
    static final String TABLET = "tablet";
    /**
     * Set to true by setDeviceType for large or extra-large screens and never set back to false;
     * isTablet(Context) recomputes instead of reading this field.
     */
    public static boolean isTablet = false;
    /**
     * True only after setDeviceType sees an extra-large screen.
     */
    private static boolean isLargeTablet = false;
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "landscape";

    /**
     * Keys used by getDeviceSettingsAsJson; PORTRAIT and LANDSCAPE are the values stored under
     * KEY_DEVICE_ORIENTATION.
     */
    public static final String KEY_DEVICE_WIDTH = "width";
    public static final String KEY_DEVICE_HEIGHT = "height";
    public static final String KEY_DEVICE_DENSITY = "density";
    public static final String KEY_DEVICE_ORIENTATION = "orientation";

    public static final String KEY_IS_TABLET = "isTablet";
    public static final String KEY_TYPE = "type";
    public static final String APP_VERSION = "appVersion";
    public static final String SDK_VERSION = "sdkVersion";
    /**
     * A negative value marks the density as not read yet; getDensity fills it once and keeps it.
     */
    private static float density = -1f;
    private static String mImageVersion;
    private static String mPossibleEmail = null;

    /**
     * Lowercase language codes that isRTL treats as right-to-left; the static block makes the set
     * read-only.
     */
    private static final Set<String> RTLLang;
    /**
     * Cached by getDeviceId and null until a lookup succeeds, so a failed lookup is retried on the
     * next call.
     */
    private static String _DeviceId = null;

    /**
     * Null means not yet queried; hasCamera and hasGyroscope fill these once, so later calls skip
     * the package manager.
     */
    private static Boolean hasCamera = null;
    private static Boolean hasGyro = null;
    /**
     * Device IDs that checkForAllowedDevice compares by exact string match against getDeviceId's
     * lowercased, trimmed value.
     */
    private static String[] allowedDeviceIMEI = {
            "359932060428464",
            "353339064447092",
            "355828067800172",
            "357246054067960",
            "359846052494641",
            "357215061016898",
    };

    static {
        final Set<String> set = new HashSet<>();
        set.add("ar");
        set.add("dv");
        set.add("fa");
        set.add("ha");
        set.add("he");
        set.add("iw");
        set.add("ji");
        set.add("ps");
        set.add("ur");
        set.add("yi");
        // Wrapped so no later code can add or remove codes.
        RTLLang = Collections.unmodifiableSet(set);
    }

    /**
     * Reads the flag set by setDeviceType; false if that has not run.
     */
    public static boolean isLargeTablet() {
        return isLargeTablet;
    }

    /**
     * Checks the size bits of screenLayout on each call: LARGE or XLARGE counts as a tablet, while
     * NORMAL and SMALL do not.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    /**
     * Sets the static tablet flags from the current screen size: XLARGE sets both, LARGE sets only
     * isTablet, and other sizes leave the flags as they were.
     */
    public static void setDeviceType() {
        if( (ZizeraApplication.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isTablet = true;
            isLargeTablet = true;
        } else if( (ZizeraApplication.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTablet = true;
        }
    }

    /**
     * Pixel size captured by setDeviceConfiguration; both stay 0 until it is called.
     */
    private static int mWidth;
    private static int mHeight;

    public static int getWidth() {
        return mWidth;
    }

    public static int getHeight() {
        return mHeight;
    }

    /**
     * Holds DisplayMetrics.density, a scale factor such as 2.0, not a dots-per-inch count; it is 0
     * until setDeviceConfiguration runs.
     */
    private static float mDensityDpi;

    public static float getDensityDpi() {
        return mDensityDpi;
    }

    /**
     * Asks the package manager once; if the query throws, the error is logged and false is cached,
     * so it is not asked again.
     */
    public static boolean hasCamera() {
        if (hasCamera == null) {
            boolean _hasCamera = false;
            try {
                _hasCamera = ZizeraApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            hasCamera = _hasCamera;
        }

        return hasCamera;
    }

    private static int screenInch=0;

    /**
     * Same once-only lookup as hasCamera: the value cached is _hasGyro, which stays false if the
     * query throws.
     */
    public static boolean hasGyroscope() {
        if (hasGyro == null) {
            boolean _hasGyro = false;
            try {
                _hasGyro = ZizeraApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
                if (_hasGyro) {
                    hasGyro = true;
                } else {
                    hasGyro = false;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            hasGyro = _hasGyro;
        }

        return hasGyro;
    }

    /**
     * Reads /proc/cpuinfo and checks the first line containing "architecture", matched
     * case-sensitively. Returns true when the character after that line's last space is a digit of
     * 7 or more. A missing file, no matching line, or a non-digit in that place gives false.
     */
    public static boolean hasARMv7Plus() {
        boolean retVal = false;
        StringBuffer output = new StringBuffer();
        try {
            output.append("abi: " + Build.CPU_ABI).append("\n");
            File file = new File("/proc/cpuinfo");
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.contains("architecture")) {
                            // the architecture version is the first digit after the last space
                            line = line.toLowerCase();
                            // For "CPU architecture: 7" the last space is just before the 7, so vs
                            // is "7" and version is 7. A line ending in a space makes substring
                            // throw, which is caught below and gives false.
                            int start = line.lastIndexOf(" ");
                            String vs = line.substring(start + 1, start + 2);
                            int version = Integer.parseInt(vs);
                            if (version >= 7) retVal = true;
                            // Only the first matching line is used.
                            break;
                        }
                    }
                } finally {
                    // Closes the reader after the break and also when parsing throws.
                    br.close();
                }
            }
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
            Logger.error(e.getMessage());
        }
        return retVal;
    }

    /**
     * Reads the display scale factor once and caches it, e.g. 3.0 on a 480 dpi screen, since
     * density is densityDpi / 160.
     */
    public static float getDensity() {
        if(density < 0) {
            DisplayMetrics mMetrics = ZizeraApplication.getZizeraResources().getDisplayMetrics();
            density = mMetrics.density;
        }

        return density;
    }

    public static String getPackageName() {
        return ZizeraApplication.getContext().getPackageName();
    }

    public static enum DEVICE_SIZE {
        SMALL,

        NORMAL,

        LARGE;
    }

    public static enum DEVICE_DENSITY {
        LDPI,

        MDPI,

        HDPI,

        XHDPI;
    }

    /**
     * Starts from LARGE, so an extra-large or undefined size also returns LARGE; only NORMAL and
     * SMALL change the result. The size bits are read again in each branch.
     */
    public static DEVICE_SIZE getScreenType() {
        DEVICE_SIZE toReturn = DEVICE_SIZE.LARGE;
        if ((ZizeraApplication.getZizeraResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Logger.log("Large screen");
            toReturn= DEVICE_SIZE.LARGE;
        } else if ((ZizeraApplication.getZizeraResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Logger.log("Normal sized screen");
            toReturn=DEVICE_SIZE.NORMAL;
        } else if ((ZizeraApplication.getZizeraResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            Logger.log("Small sized screen");
            toReturn=DEVICE_SIZE.SMALL;
        }else {
            Logger.log("Screen size is neither large, normal or small");
        }

        return toReturn;
	}

    /**
     * Buckets densityDpi from the highest threshold down: 320 gives HDPI, 200 gives MDPI and
     * exactly 120 gives LDPI. Values that match no branch, such as 140, keep the HDPI default. No
     * branch returns XHDPI.
     */
    public static DEVICE_DENSITY getDeviceDensityType() {
        DEVICE_DENSITY toReturn = DEVICE_DENSITY.HDPI;
        DisplayMetrics displaymetrics = ZizeraApplication.getZizeraResources().getDisplayMetrics();
        int screenDensity = displaymetrics.densityDpi;
        if (screenDensity >= 240 /*DisplayMetrics.DENSITY_HIGH*/) {
            Logger.log("DENSITY_HIGH... Density is " + String.valueOf(screenDensity));
            toReturn=DEVICE_DENSITY.HDPI;
        } else if (screenDensity >= 160 /*DisplayMetrics.DENSITY_MEDIUM*/) {
            Logger.log("DENSITY_MEDIUM... Density is " + String.valueOf(screenDensity));
            toReturn=DEVICE_DENSITY.MDPI;
        } else if (screenDensity == 120 /*DisplayMetrics.DENSITY_LOW*/) {
            Logger.log("DENSITY_LOW... Density is " + String.valueOf(screenDensity));
            toReturn=DEVICE_DENSITY.LDPI;
        } else {
            Logger.log("Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(screenDensity));
        }

        return toReturn;
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    /**
     * Looks up the ID once, trying the telephony device ID first and then the Wi-Fi MAC address
     * when that is null or empty; the result is lowercased and trimmed before caching. Any
     * exception, such as a null MAC address, is printed and leaves the cache null, so the next
     * call tries again.
     */
    public static String getDeviceId() {
        if (_DeviceId == null) {
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) ZizeraApplication.getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                String deviceId;
                deviceId = mTelephonyMgr.getDeviceId();
                if (deviceId == null || deviceId.length() <= 0) {
                    // fall back to the Wi-Fi MAC address
                    WifiManager wifiManager = (WifiManager)ZizeraApplication.getContext().getApplicationContext()
                                                      .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    deviceId = info.getMacAddress();
                }

                _DeviceId = deviceId.toLowerCase().trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _DeviceId;
    }

    /**
     * True only when the device ID equals one listed entry; a null ID matches nothing. getDeviceId
     * is called for each entry but returns the cached value after its first success.
     */
    public static boolean checkForAllowedDevice() {
        boolean retVal = false;
        for ( String s : allowedDeviceIMEI ) {
            if ( s.equals( getDeviceId() ) ) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Captures width, height and scale factor from the metrics at call time. They are not
     * refreshed on rotation, so getWidth, getHeight, getMaxHeight and getMaxWidth reflect the
     * orientation at that moment.
     */
    public static void setDeviceConfiguration() {
        DisplayMetrics metrics = new DisplayMetrics();
        ZizeraApplication.getZizeraSystemService().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        mDensityDpi = metrics.density;
        Logger.log("getDeviceConfiguration_widthPixels:" + mWidth);
        Logger.log("getDeviceConfiguration_heightPixels:" + mHeight);
        Logger.log("getDeviceConfiguration_densityDpi:" + mDensityDpi);

    }

    public static void showKeypad() {
        InputMethodManager inputMethodsManager = (InputMethodManager) ZizeraApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so a call while the keyboard is showing hides
        // it.
        inputMethodsManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeypad() {
        InputMethodManager inputMethodsManager = (InputMethodManager) ZizeraApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs ZizeraApplication.getActivity() to return an activity with a window, because the
        // hide request uses its decor view's token.
        inputMethodsManager.hideSoftInputFromWindow(ZizeraApplication.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public static int getMaxNumberofAvailableCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Width and height come from setDeviceConfiguration (0 if it was not called), while tablet
     * status and orientation come from the live configuration. A JSONException is swallowed,
     * leaving only the keys added before it.
     */
    public static JSONObject getDeviceSettingsAsJson() {
        JSONObject _deviceObj = new JSONObject();
        try {
            _deviceObj.put(KEY_DEVICE_WIDTH, SystemUtils.getWidth());
            _deviceObj.put(KEY_DEVICE_HEIGHT, SystemUtils.getHeight());
            _deviceObj.put(KEY_DEVICE_DENSITY, SystemUtils.getDensity());
            _deviceObj.put(KEY_IS_TABLET, SystemUtils.isTablet(ZizeraApplication.getContext()));
            _deviceObj.put(KEY_TYPE, SystemUtils.getDeviceType());
            _deviceObj.put(APP_VERSION, SystemUtils.getManifestAppVersion());
            _deviceObj.put(SDK_VERSION, SystemUtils.getSdkVersion());
            // Any orientation other than portrait, including undefined, is reported as landscape.
            String screenPitch = ZizeraApplication.getZizeraResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
            _deviceObj.put(KEY_DEVICE_ORIENTATION, screenPitch);
        } catch (JSONException e) {

        }
        return _deviceObj;
    }

    public static String getDeviceOrientation() {
        // Uses the same mapping as the settings JSON: only ORIENTATION_PORTRAIT yields portrait.
        return getDeviceConfigOrientation() == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
    }

    public static int getDeviceConfigOrientation() {
        return ZizeraApplication.getZizeraResources().getConfiguration().orientation;
    }

    public static Locale getDeviceLocale() {
        return ZizeraApplication.getContext().getResources().getConfiguration().locale;
    }

    /**
     * Exact, case-sensitive membership: "ar" is right-to-left, but "AR" and "ar-SA" are not.
     */
    public static boolean isRTL(String lang) {
        if (RTLLang.contains(lang)) {
            return true;
        }
        return false;
    }

    public static String getDeviceType() {
        return isTablet(ZizeraApplication.getContext()) ? TABLET : MOBILE;
    }

    /**
     * Picks from the stored size by the current orientation: with 1080x1920 stored, portrait gives
     * 1920 and landscape gives 1080.
     */
    public static float getMaxHeight() {
        return ZizeraApplication.getZizeraResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getHeight() : getWidth();
    }

    /**
     * Mirror of getMaxHeight: with 1080x1920 stored, portrait gives 1080 and landscape gives 1920.
     */
    public static float getMaxWidth() {
        return ZizeraApplication.getZizeraResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getWidth() : getHeight();
    }

    /**
     * Returns versionName from the package info, or an empty string if the lookup throws.
     */
    public static String getManifestAppVersion() {
        String _version = "";
        try {
            PackageInfo pInfo = ZizeraApplication.getContext().getPackageManager().getPackageInfo(SystemUtils.getPackageName(), 0);
            _version = pInfo.versionName;
        } catch (Exception e) {

        }
        return _version;
    }


    public static int getSdkVersion() {
        // 15 is returned only if reading SDK_INT throws.
        int _version = 15;
        try {
            _version = android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }
        return _version;
    }

    public static boolean hasPermissions(String permission) {
        int res = ContextCompat.checkSelfPermission(ZizeraApplication.getContext(), permission);
        // True only for PERMISSION_GRANTED.
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}

package com.ec.zizera.internal.configuration;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.support.PackageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildConfig {

    public static Boolean isDebuggable = false;

    public String sdkVersion = "1.0.0";
    public final String storeVersion = PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());
    public final String buildNumber = PackageHelper.getApplicationVersionCode(ZizeraApplication.getContext().getPackageName());
    public String type = Types.DEBUG;
    public String appVersion = "1.0.0";
    public String mode = "dev";
    public String marketPath = "market://details?id=";
    public boolean isChinaStoreBuild = false;
    public boolean isAnalyticsEnabled = false;
    public boolean isNotificationEnabled = false;

    public JSONObject getAsJson() {
        JSONObject json = new JSONObject();

        try {

            json.put("appVersion", appVersion);
            json.put("storeVersion", storeVersion);
            json.put("buildNumber", buildNumber);
            json.put("sdkVersion", sdkVersion);
            json.put("type", type);

            json.put(AppConfig.Attributes.APPLICATION_MODE, mode);

            json.put(AppConfig.Attributes.CHINA_STORE_BUILD, isChinaStoreBuild);
            json.put("storeLink", marketPath + ZizeraApplication.getContext().getPackageName());

        } catch (JSONException e) {

        }
        return json;
    }

    public interface Types {
        String DEBUG = "debug";
        String RELEASE = "release";
    }
}

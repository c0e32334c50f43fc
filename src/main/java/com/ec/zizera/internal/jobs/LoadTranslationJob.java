/*
 * Queued job that loads translation strings for a locale into a Locale object and then tells an
 * optional callback the outcome. The constructor fixes the locale and region objects and falls
 * back to app-wide ids when either is missing. It then derives the locale and region codes from
 * them. When update is false, onRun reads the locale's translations file. Failures are retried
 * with exponential backoff up to a fixed limit, and cancelling reports false to the callback.
 */
package com.ec.zizera.internal.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.version.DataVersion;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;

import org.json.JSONObject;

public class LoadTranslationJob extends Job {
    /**
     * Returned by getRetryLimit as the cap the queue applies before it cancels the job.
     */
    final int MAX_RETRY_LIMIT = 5;
    IServiceCallBack callBack;
    String translationResponse;
    JSONObject mRegion = null;
    JSONObject mLocale = null;
    DataVersion dataVersion;
    String regionCode;
    String localeCode;
    boolean update;
    String mUrl;

    /**
     * For subclasses with their own Params; no fields are set, so locale, region and callback stay
     * null.
     */
    protected LoadTranslationJob(Params params) {
        super(params);
    }


    public LoadTranslationJob(JSONObject locale, JSONObject region, IServiceCallBack callBack, boolean update) {
        super(new Params(1));


        // Both objects are kept only if neither is null; if one is missing, both are replaced by
        // defaults.
        if (locale != null && region != null) {
            mLocale = locale;
            mRegion = region;
        } else {
            setDefaultLocale();
        }
        // Codes stay null when the default lookup failed and left the objects unset.
        localeCode = mLocale != null ? UserPreferences.getLocaleCode(mLocale, true) : null;
        regionCode = mRegion != null ? UserPreferences.getRegionCode(mRegion) : null;

        this.update = update;
        this.callBack = callBack;
        Logger.log("ECS::: LoadTranslationJob:mLocale 2:" + mLocale + ";mRegion:" + mRegion + ";localeCode:" + localeCode + ";localeCode:" + regionCode);

    }


    /**
     * Uses the app's current ids, or the static defaults when a current id is null or empty, wraps
     * each in an object holding only an id, and saves both to user preferences; any exception is
     * swallowed.
     */
    private void setDefaultLocale() {
        try {
            String localeId = ZizeraApp.sDefaultLocaleId;
            if (ZizeraApp.getLocaleId() != null && !ZizeraApp.getLocaleId().equalsIgnoreCase("")) {
                localeId = ZizeraApp.getLocaleId();
            }

            String regionId = ZizeraApp.sDefaultRegionId;
            if (ZizeraApp.getRegionId() != null && !ZizeraApp.getRegionId().equalsIgnoreCase("")) {
                regionId = ZizeraApp.getRegionId();
            }

            mLocale = new JSONObject().put("id", localeId);
            mRegion = new JSONObject().put("id", regionId);
            UserPreferences.set("app.localeId", localeId);
            UserPreferences.set("app.regionId", regionId);
        } catch (Exception e) {

        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        Logger.showBreakupLoadingTime("LoadTranslationJob onRun Start...");
        // Only a file that exists fills translationResponse; a missing file or a read error leaves
        // it null.
        if (!update) {
            try {
                String filePath = Settings.getResourcesTranslationsJSFilePath(localeCode);
                Logger.log("filepath:::" + filePath);
                if (FileUtils.isExits(filePath)) {
                    translationResponse = FileUtils.readJSFile(filePath);
                }
            } catch (Exception e) {
            }
        }
        // A null or empty response skips loading, but the callback below is still told true.
        if (translationResponse != null && translationResponse.length() > 0) {
            Logger.log("Downloading translation for module Start:: " + translationResponse.length() + " with localCode :" + localeCode);

            new Locale(localeCode, dataVersion).load(translationResponse);

            Logger.log("Downloading translation for module load finish:: " + translationResponse.length() + " with localCode :" + localeCode);
        }
        // An exception from load skips this step and goes to shouldReRunOnThrowable instead.
        if (callBack != null) {
            callBack.setData(true);
            Logger.showBreakupLoadingTime("LoadTranslationJob End...");
        }

    }

    /**
     * Reports false so the caller learns the translations were not loaded.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

        if (callBack != null) {
            callBack.setData(false);
        }

    }

    /**
     * Every failure asks for a retry, with a delay that grows with runCount from a 100 ms base;
     * getRetryLimit ends the retries.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 100);
    }


    @Override
    protected int getRetryLimit() {
        return MAX_RETRY_LIMIT;
    }
}

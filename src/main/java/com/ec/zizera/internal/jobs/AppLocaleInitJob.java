/*
 * Chooses the app's locale and region from the device locale and the file-backed "locales" and
 * "regions" data. It stores them in UserPreferences and announces the outcome with an
 * AppLocaleSetEvent. onRun looks up the device locale, or the default locale when
 * Settings.localeRestrictToDefault is set, prefers the entry's fallback_id and resolves its
 * default_region. setLocaleRegion then stores both IDs directly when the device is offline in
 * offline mode; otherwise it saves them through a callback that sends success or failure. Lookups
 * that find nothing fall back to the default "locale" preference. Failures are retried while
 * ZError.canRetry allows the error code kept in response, and a cancel sends a failure event built
 * from that code.
 */
package com.ec.zizera.internal.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.SystemUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLocaleInitJob extends Job{

    private String mLocaleId;
    private String mRegionId;
    /**
     * Set by shouldReRunOnThrowable from the latest throwable; onCancel reads its error code.
     */
    Network.HttpResponse response;
    public AppLocaleInitJob() {
        super(new Params(1));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        Locale deviceLocale = SystemUtils.getDeviceLocale();

        // A null or empty device locale skips every lookup and stores the default locale with a
        // success event.
        if (deviceLocale != null && deviceLocale.toString().length() > 0){
            String deviceLocaleString = deviceLocale.toString();
            // With the restriction on, the device locale only decides whether lookups run; the ID
            // queried is the default "locale" preference.
            if(Settings.localeRestrictToDefault) {
                deviceLocaleString = UserPreferences.default_preferences.get("locale");
            }

            // Builds a query of the form {"where": {"id": locale}}, run against the "locales"
            // model through the FILE model handler.
            JSONObject queryObjAppLocale = new JSONObject();
            try{
                JSONObject jsonWhere = new JSONObject();
                jsonWhere.put("id", deviceLocaleString);


                queryObjAppLocale.put("where", jsonWhere);

            }catch(JSONException e){
            }

            JSONArray array = ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.FILE).query("locales", queryObjAppLocale);

            if (array != null && array.length() > 0) {
                // Only the first match is used.
                JSONObject localeObj = array.getJSONObject(0);
                mLocaleId = localeObj.getString("id");

                // A non-empty fallback_id replaces the matched ID; for example, an entry with id
                // "x" and fallback_id "y" leaves mLocaleId as "y".
                if (localeObj.has("fallback_id") && !localeObj.getString("fallback_id").equals("")) {
                    mLocaleId = localeObj.getString("fallback_id");
                }

                if (localeObj.has("default_region")) {

                    JSONObject queryObj = new JSONObject();
                    try {
                        JSONObject jsonWhere = new JSONObject();
                        jsonWhere.put("id", localeObj.getString("default_region"));
                        queryObj.put("where", jsonWhere);
                    } catch (JSONException e) {
                    }

                    JSONArray regions = ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.FILE).query("regions", queryObj);
                    if(regions != null && regions.length() > 0) {
                        // The region ID is read from the matching region record rather than taken
                        // straight from the default_region text.
                        mRegionId = regions.getJSONObject(0).getString("id");
                        setLocaleRegion(mLocaleId.toString(), mRegionId.toString());
                    }else{ // default region not found
                        // When the default region is missing, only the locale preference is set,
                        // and to the default locale rather than mLocaleId. The region preference
                        // is left as it was.
                        UserPreferences.set("app.localeId", UserPreferences.default_preferences.get("locale"));
                        AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
                    }
                }else{
                    // Without a default_region, only the locale is stored, and an empty ID falls
                    // back to the default locale.
                    String _tempLocaleId = mLocaleId != null && mLocaleId.length() > 0 ? mLocaleId : UserPreferences.default_preferences.get("locale");
                    UserPreferences.set("app.localeId", _tempLocaleId);
                    AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
                }

            }else{ // device locale not found in the locales
                String _tempLocale = UserPreferences.default_preferences.get("locale");
                // The region is the part after the first underscore of the default locale, so
                // "en_US" gives region "US". Without an underscore the index access throws, and
                // the throwable goes to shouldReRunOnThrowable.
                setLocaleRegion(_tempLocale, _tempLocale.split("_")[1]);
            }
        }
        else{
            UserPreferences.set("app.localeId", UserPreferences.default_preferences.get("locale"));
            AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Builds the failure message from the error code stored by the latest
        // shouldReRunOnThrowable call.
        AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(response.getErrorCode())));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.error(throwable);
        throwable.printStackTrace();
        // ZError turns the throwable into an HTTP response, and its error code decides between
        // retry and cancel.
        response = ZError.getHttpResponseByException(throwable);
        if(ZError.canRetry(response.getErrorCode())) {
            return RetryConstraint.RETRY;
        }else {
            return RetryConstraint.CANCEL;
        }
    }

    private void setLocaleRegion(String localeId, String regionId){

        try {
            // In offline mode the locale and region IDs are stored one by one,
            // otherwise they are set together with a callback.
            if(!NetworkManager.isNetworkAvailable(true) && AppConfig.NETWORK_OPTION.equals("offline")) {
                // This path runs only when the network is unavailable and AppConfig.NETWORK_OPTION
                // is "offline". The success event is sent at once, with no callback.
                UserPreferences.set("app.localeId", localeId);
                UserPreferences.set("app.regionId", regionId);
                AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
            }else {
                JSONObject preference = new JSONObject();
                preference.put("app.localeId", localeId);
                preference.put("app.regionId", regionId);
                // Otherwise both IDs are saved together, and the event is sent from the callback;
                // a failure's message is looked up by its error code.
                UserPreferences.set(preference, new IServiceCallBack() {
                    @Override
                    public void setData(Object data) {
                        AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(errorCode)));
                    }
                }, true);
            }
        }catch(Exception e){

        }
    }
}

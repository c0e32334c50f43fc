package com.ec.zizera.internal.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.ui.services.RemoteObjectService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the notifications for one region and locale and passes the raw response string to the
 * callback. Failures go through shouldReRunOnThrowable and, if the job is cancelled, through
 * onCancel.
 */
public class DownloadNotifications extends Job {


    String localeCode;
    String regionCode;
    private IServiceCallBack callBack;
    Network.HttpResponse error;
    String version;

    /**
     * A null version runs a plain find in onRun; any other value runs an update against that
     * version.
     */
    public DownloadNotifications(@NonNull String regionCode, @NonNull String localeCode, @NonNull IServiceCallBack callBack, String version) {
        super(new Params(1));

        this.localeCode = localeCode;
        this.regionCode = regionCode;
        this.callBack = callBack;
        this.version = version;
    }

    /**
     * Called after the job is added to the queue.
     */
    @Override
    public void onAdded() {
        Logger.log("DownloadNotifications::onAdded");
    }


    @Override
    public void onRun() throws Throwable {

        Logger.log("Notification :: DownloadNotifications::regionCode:" + regionCode + ":localeCode:" + localeCode);

        RemoteObjectService remoteObjectService = new RemoteObjectService("notifications", regionCode);
        String result = null;
        JSONObject data = null;
        // The query takes the form {"where":{"locales":<localeCode>}}. A put failure is only
        // printed, and the request still goes out with whatever data holds.
        try {
            data = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("locales", localeCode);
            data.put("where", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.version == null) {
            result = remoteObjectService.findSync(data, null, false);
        } else {
            result = remoteObjectService.updateSync(data, null, this.version);

        }

        // A null result becomes a ZException with the default code, so shouldReRunOnThrowable
        // decides between retry and cancel.
        if (result != null) {

            Logger.log("Notification :: 1:::localeCode:" + localeCode + ";response:" + result);

            // The response must parse as a JSON array. A JSONException here leaves onRun and is
            // handled like any other failure.
            JSONArray responseArray = new JSONArray(result);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject notificationObj = responseArray.getJSONObject(i);
                Logger.log("Notification :: 2::responseArray:" + responseArray.length() + "i:" + i + "::localeCode:" + localeCode + ";notification OBJ:" + notificationObj);

                if (notificationObj.has("locales")) {
                    JSONArray locales = notificationObj.getJSONArray("locales");
                    boolean doWebService=false;
                    // Locale entries are trimmed and compared case-insensitively. A match only
                    // triggers the log line below; no entry is removed from the result.
                    for (int k = 0; k < locales.length(); k++) {
                        if(localeCode.equalsIgnoreCase(locales.get(k).toString().trim())){
                            doWebService=true;
                            break;
                        }
                    }
                    if(doWebService){
                        Logger.log("Notification :: 3::responseArray:" + responseArray.length() + "i:" + i + "::localeCode:" + localeCode + ";notification OBJ:" + notificationObj);

                    }

                }
            }
        } else {
            throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
        }
        // The callback receives the full, unfiltered response string.
        this.callBack.setData(result);
    }

    /**
     * Called when the job cannot run and is canceled.
     *
     * @param cancelReason The reason why the job is cancelled.
     * @param throwable    The last failure that caused it to be cancelled. Might be null.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // This relies on error having been set by shouldReRunOnThrowable before the cancel.
        // NO_RESPONSE is reported as success with true; every other code is reported as an error.
        if (callBack != null) {
            if (error.getErrorCode() == ERRORCODE.NO_RESPONSE.getCode()) {
                callBack.setData(true);
            } else {
                callBack.onError(error.getErrorCode(), ZErrorMessages.getByCode(error.getErrorCode()));
            }
        }
    }

    /**
     * Called when an uncaught Throwable is thrown in onRun.
     *
     * @param throwable The throwable thrown by the onRun method
     * @param runCount  The current count for this job. Will be 1 after first failure.
     * @param maxRunCount The max number of times this job will be run.
     * @return A RetryConstraint that indicates whether or not this job should be retried
     * @see com.birbit.android.jobqueue.RetryConstraint
     * @see com.birbit.android.jobqueue.RetryConstraint#CANCEL
     * @see com.birbit.android.jobqueue.RetryConstraint#RETRY
     * @see com.birbit.android.jobqueue.RetryConstraint#createExponentialBackoff(int, long)
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        Logger.error(throwable);
        throwable.printStackTrace();
        // The mapped response is kept so onCancel can report its code. The job retries only while
        // ZError.canRetry accepts that code; otherwise it is cancelled at once.
        error = ZError.getHttpResponseByException(throwable);
        if (ZError.canRetry(error.getErrorCode()) == true) {
            return RetryConstraint.RETRY;
        } else {
            return RetryConstraint.CANCEL;
        }
    }
}

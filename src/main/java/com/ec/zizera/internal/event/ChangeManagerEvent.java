/*
 * Reacts to app update event names as a registered callback. A check starts a background
 * ChangeManagerJob, an apply hands off to the ChangeManager's app manager or to a fresh update
 * check, a cancel marks the update as cancelled by the user, and a missing network reports
 * failure. The branches are tested in order and only the first match runs, so the same name can
 * lead to different actions depending on network and ChangeManager state. Failure is reported
 * twice, as an ApplicationEvent and as an AppUpdatesEvent carrying the NO_NETWORK code, and the
 * state is then set to ERROR.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.ChangeManagerJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.version.ChangeManager;

public class ChangeManagerEvent implements EventCallback {


    String eventName;

    public ChangeManagerEvent(String event) {
        eventName = event;
    }

    public String getEventName() {
        return eventName;
    }

    @Override
    public void invokeCallback(Object data) {
        Logger.log("CM_ inside ChangeManagerEvent data::" + data + ";cm_state:" + ChangeManager.getInstance().getState());
        if (NetworkManager.isNetworkAvailable() && eventName.equalsIgnoreCase("app.update.check")) {
            Logger.log("CM_ invokeCallback APP_UPDATE_CHECK:");
            ZizeraJobManager.getDefaultJobManager().addJobInBackground(new ChangeManagerJob(null));
        } else if (!eventName.equalsIgnoreCase("app.update.cancel") && !NetworkManager.isNetworkAvailable() && ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.ERROR) {
            Logger.log("CM_ invokeCallback APP_UPDATE_FAILED:");
            AppEventDispatcher.notify(new ApplicationEvent("app.update.failed", ERRORCODE.NO_NETWORK));
            AppUpdatesEvent appUpdatesEvent = new AppUpdatesEvent("app.update.failed");
            appUpdatesEvent.setErrorCode(ERRORCODE.NO_NETWORK.getCode());
            AppEventDispatcher.notify(appUpdatesEvent);
            ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);


        } else if (eventName.equalsIgnoreCase("app.update.apply") && ChangeManager.getInstance().canStartChangeManagement(ChangeManager.ModelType.APPLICATIONS)) {
            Logger.log("CM_ invokeCallback APP_UPDATE_APPLY:");

            if (NetworkManager.isNetworkAvailable()) {
                Logger.log("CM_ invokeCallback APP_UPDATE_APPLY  1:");
                // Without an app manager, a fresh checkUpdates for applications runs instead of
                // the package download.
                if (ChangeManager.getInstance().getAppMgr() != null) {
                    Logger.log("CM_ invokeCallback APP_UPDATE_APPLY 2:");
                    ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.START_APPLY_UPDATE);
                    ChangeManager.getInstance().getAppMgr().checkDownloadPackage(ChangeManager.ModelType.APPLICATIONS.name(), true);
                } else {
                    Logger.log("CM_ invokeCallback APP_UPDATE_APPLY 3:");
                    ChangeManager.getInstance().checkUpdates(ChangeManager.ModelType.APPLICATIONS);
                }
            } else {
                Logger.log("CM_ invokeCallback APP_UPDATE_APPLY No network:");
                AppEventDispatcher.notify(new ApplicationEvent("app.update.failed", ERRORCODE.NO_NETWORK));
                AppUpdatesEvent appUpdatesEvent = new AppUpdatesEvent("app.update.failed");
                appUpdatesEvent.setErrorCode(ERRORCODE.NO_NETWORK.getCode());
                AppEventDispatcher.notify(appUpdatesEvent);
                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);

            }
        } else if (eventName.equalsIgnoreCase("app.update.cancel")) {
            Logger.log("CM_ invokeCallback APP_UPDATE_CANCEL:");
            ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.CANCELLED_BY_USER);
        }
    }

    @Override
    public void removeCallback() {
        Logger.log("CM_ inside ChangeManagerEvent removeCallback::" + ";cm_state:" + ChangeManager.getInstance().getState());
    }
}

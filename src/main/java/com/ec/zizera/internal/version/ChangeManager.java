/*
 * Coordinates checking for and applying application updates through one shared AppManager, and
 * tracks progress in an UPDATE_STATE. The state is loaded from preferences when the singleton is
 * built. checkUpdates consults canStartChangeManagement, and initializeCM creates the AppManager,
 * marks the check as running and hands control to it. setState tears the AppManager down on ERROR
 * or READY_TO_RUN and decides whether its pending manifest is kept or discarded.
 */
package com.ec.zizera.internal.version;

import android.content.Context;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;

/**
 * ChangeManager manages Zizera version update
 */
public class ChangeManager {

    /**
     * Shared by every call: it is null until the first application check and returns to null
     * whenever the state becomes ERROR or READY_TO_RUN.
     */
    private static AppManager mAppMgr;

    public static AppManager getAppMgr() {
        return mAppMgr;
    }

    private static ChangeManager instance;

    public enum UpdateType {
        MAJOR, MINOR, PATCH, NONE;

    }

    public enum UPDATE_STATE {
        READY_TO_RUN, CHECKING_APP_UPDATE, NOTIFIED_APP_UPDATE, START_APPLY_UPDATE, APP_IS_DOWNLOADING, APP_IS_UPDATED, ERROR, CANCELLED_BY_USER;
    }

    public enum ModelType {
        APPLICATIONS
    }

    private UPDATE_STATE state = UPDATE_STATE.READY_TO_RUN;

    private ChangeManager() {
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        // The state is stored as its enum position, so reordering the UPDATE_STATE constants
        // changes what stored values mean, and an out-of-range value throws here.
        int ordinal = ZizeraPreferences.get("cm_state", UPDATE_STATE.READY_TO_RUN.ordinal());
        Logger.log("CM_ ordinal:"+ordinal);
        this.state = UPDATE_STATE.values()[ordinal];
        Logger.log("CM_ State:"+this.state);

    }

    public synchronized static ChangeManager getInstance() {
        if (instance == null)
            instance = new ChangeManager();

        return instance;
    }

    public synchronized void checkUpdates(ModelType modelType) {
        Logger.log("CM_ AppManager State : " + AppManager.getAppState());
        Logger.log("CM_ ChangeManager State : " + this.state + " , model : " + modelType+",postSTATE:"+ StateHandler.canUsePostInstallState());

        if ( canStartChangeManagement(modelType)) {
            this.initializeCM(modelType);
        } else {
            Logger.log("CM_ Not Started : " + AppManager.getAppState());
        }
    }
    public boolean canStartChangeManagement(ModelType modelType) {
        Logger.log("CM_  canStartChangeManagement" +
                ";StateHandler.canUsePostInstallState():"+ StateHandler.canUsePostInstallState()
                +";state:"+this.state);
        // A network is required in every case. For applications a check may start only from the
        // five listed states, so a request made during CHECKING_APP_UPDATE, APP_IS_DOWNLOADING or
        // APP_IS_UPDATED is refused.
        return NetworkManager.isNetworkAvailable() &&  (
                         this.state== UPDATE_STATE.READY_TO_RUN
                        || this.state== UPDATE_STATE.ERROR
                        || this.state== UPDATE_STATE.CANCELLED_BY_USER
                        || this.state== UPDATE_STATE.NOTIFIED_APP_UPDATE
                        || this.state== UPDATE_STATE.START_APPLY_UPDATE
                ||  modelType != ModelType.APPLICATIONS
        );
    }

    public void initializeCM(ModelType modelType) {
        if (modelType == ModelType.APPLICATIONS) {
            if (mAppMgr == null)
                mAppMgr = new AppManager(ZizeraApplication.getContext());
            mAppMgr.initialiseListeners();
            // The state changes before the AppManager runs its check, so any state that the check
            // sets during this call is not overwritten afterwards.
            this.setState(UPDATE_STATE.CHECKING_APP_UPDATE);
            mAppMgr.checkUpdates(modelType);
        }

    }
    public UPDATE_STATE getState() {
        Logger.log("CM_ STATE : " + this.state);
        return state;
    }

    public void setState(UPDATE_STATE state) {
        if (state == UPDATE_STATE.ERROR || state == UPDATE_STATE.READY_TO_RUN) {

            Logger.log("CM_ State of change manager set to " + state);
            // On READY_TO_RUN, a manifest held by AppManager becomes the application's manifest.
            // For both states the AppManager is then destroyed, so the next check builds a new
            // one.
            if (state == UPDATE_STATE.READY_TO_RUN && AppManager.getManifest() != null) {
                ZizeraApplication.setAppManifest(AppManager.getManifest());
            }
            if (mAppMgr != null) {
                mAppMgr.destroy();
                mAppMgr = null;
            }

        }
        // Cancelling or failing discards the pending manifest, so a later READY_TO_RUN has nothing
        // to promote.
        if (state == UPDATE_STATE.CANCELLED_BY_USER || state == UPDATE_STATE.ERROR ) {
            AppManager.setManifest(null);

        }



        this.state = state;

    }
}

/*
 * Drives one screen's app-update and error flow over the ZizeraApp event bus. Each onResume
 * registers listeners and, two seconds later, posts "app.update.check" if the network is up. An
 * "app.updates" reply shows either a forced Play Store upgrade dialog or an in-app update dialog
 * whose confirm posts "app.update.apply", and the completion or failure events close the progress
 * view. Error and connectivity events open or close one reused error dialog. Static flags in
 * Constants record whether an update or error dialog is on screen, are shared across activities,
 * and gate repeat displays.
 */
package com.ec.zizera.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.event.AppUpdatesEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZProgressView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * {@link PageActivity} class
 *<p>
 * Class for initialize and configure basic setup for the App
 * execute API calls for app updates
 * listening the events for App updates
 */

public class PageActivity extends ZizeraActivity {
    /**
     * Dialogs are built lazily and kept for reuse. cmDialog and upgradeDialog are only dismissed,
     * while hideErrorDialog sets errorDialog back to null so the next error builds a fresh one.
     */
    ZCustomDialog cmDialog = null;
    ZCustomDialog upgradeDialog = null;
    ZCustomDialog errorDialog = null;

    /**
     * Method for showing dialog update
     */
    private void showCMUpdateDialog()
    {

        // Created once per activity and reused by later calls; setData below still rebuilds the
        // on-screen Dialog on every call.
        if (cmDialog == null)
       {
            cmDialog= new ZCustomDialog(ZizeraApplication.getActivity(),
                    DialogsType.NOTIFY_UPDATE, ResourceLoader.getString("dialogue.APP_VIEWER_UPDATE_ALERT_TITLE"),
                    ResourceLoader.getString("dialogue.APP_VIEWER_UPDATE_NOTIFICATION_TEXT"),false);
        }

        // The listener is replaced on every call. ZCustomDialog dismisses the dialog first, then
        // this clears the flag, shows a spinner and asks for the update to be applied. The spinner
        // stays until app.update.completed or app.update.failed calls hideProgress.
        cmDialog.setConfirmButtonListeners(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.isCMDialogShown = false;
                showProgress(ZProgressView.Mode.CIRCULAR_WITH_BACKGROUND, Gravity.CENTER);
                ZizeraApp.Events.notify("app.update.apply");
            }
        });


        // Shows only if no update dialog is flagged or this one is not actually visible, so a
        // stale flag does not block it. The flag is shared with showAppUpgradeAlert.
        if (!Constants.isCMDialogShown || !cmDialog.isDialogueShowing()) {
            cmDialog.setCancelButtonVisibility(View.GONE);
            // setData fills the NOTIFY_UPDATE texts and calls show(), which creates the Dialog.
            // setDialogueCancellable must come after it because it does nothing while that Dialog
            // is still null.
            cmDialog.setData();
            cmDialog.setDialogueCancellable(false);
            Constants.isCMDialogShown = true;
        }
    }

    /**
     * method for app upgrade in playstore
     */
    private void showAppUpgradeAlert(){

        if (upgradeDialog == null)
        {
            upgradeDialog= new ZCustomDialog(ZizeraApplication.getActivity(),
                    DialogsType.NOTIFY_UPGRADE, ResourceLoader.getString("dialogue.APP_VIEWER_UPDATE_ALERT_TITLE"),
                    ResourceLoader.getString("dialogue.PLAY_STORE_UPGRADE_NOTIFICATION_TEXT"),false);
        }

        // Confirm opens the store listing through an ACTION_VIEW intent; ZCustomDialog's button
        // wrapper has already dismissed the dialog.
        upgradeDialog.setConfirmButtonListeners(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.isCMDialogShown = false;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=com.eas.catalogue.android"));
                startActivity(intent);
            }
        });


        if (!Constants.isCMDialogShown || !upgradeDialog.isDialogueShowing()) {
            upgradeDialog.setCancelButtonVisibility(View.GONE);
            // Set before setData because show() reads confirmTitle when it binds the buttons.
            upgradeDialog.setConfirmButtonText(ResourceLoader.getString("button.UPDATE_BUTTON"));
            upgradeDialog.setData();
            upgradeDialog.setDialogueCancellable(false);
            Constants.isCMDialogShown = true;
        }
    }



    /**
     * Method for listening all the events specific the App updates to Publication page
     */

    private void listenZizeraEvents() {





        ZizeraApp.Events.listenTo("app.updates", new ZizeraEventListener<AppUpdatesEvent>(){
            @Override
            public void process(AppUpdatesEvent event) {

                // A forced upgrade takes precedence. The in-app update dialog appears only when
                // the minimum version does not exceed the one checked in
                // isAppBlockedForForceUpgrade.
                if(isAppBlockedForForceUpgrade(event.getMinAppVersion())){
                    showAppUpgradeAlert();
                }else{

                    showCMUpdateDialog();


                }
            }
        });
        ZizeraApp.Events.listenTo("app.update.completed", new ZizeraEventListener<AppUpdatesEvent>(){
            @Override
            public void process(AppUpdatesEvent event) {



                // Closes the spinner started by the confirm click, then posts app.page.refresh.
                hideProgress();
                ZizeraApp.Events.notify("app.page.refresh");
                Logger.log("app.update.completed ");
            }
        }); ZizeraApp.Events.listenTo("app.update.failed", new ZizeraEventListener<AppUpdatesEvent>(){
            @Override
            public void process(AppUpdatesEvent event) {
                hideProgress();
                Logger.log("app.update.failed error Code ::"+event.getErrorCode());
            }
        }); ZizeraApp.Events.listenTo("app.update.progress", new ZizeraEventListener<AppUpdatesEvent>(){
            @Override
            public void process(AppUpdatesEvent event) {
                Logger.log("app.update.progress  ::"+event.getProgress());
            }
        });

        ZizeraApp.Events.listenTo("app.error", new ZizeraEventListener<ApplicationErrorEvent>() {
            @Override
            public void process(ApplicationErrorEvent event) {


                Logger.log("app.error event.getErrorCode()::"+event.getErrorCode());
                // NOT_MODIFIED is ignored. NO_NETWORK and UNKNOWN_ERROR show the error dialog only
                // if none is flagged as showing. Every other code shows an APP_CLOSE_ACTIVITY
                // dialog without that check, and its confirm button exits the app (see
                // ZCustomDialog.show).
                if (event.getErrorCode() == ERRORCODE.NOT_MODIFIED.getCode()) {
                    return;
                } else if (event.getErrorCode() == ERRORCODE.NO_NETWORK.getCode()) {
                    if (!Constants.isErrorDialogShown) {
                        showErrorDialog(DialogsType.NO_NETWORK);
                    }
                    return;
                } else if (event.getErrorCode() == ERRORCODE.UNKNOWN_ERROR.getCode()) {
                    if (!Constants.isErrorDialogShown) {
                        showErrorDialog(DialogsType.NETWORK_ERROR);
                    }
                    return;
                } else {
                    Logger.log("event.else ::"+event.getErrorCode());

                    // Passing an empty string rather than null makes showErrorDialog overwrite any
                    // text left on a reused dialog; show() then hides the empty description view.
                    String message  = "";
                    if(event.getErrorMessage() != null){
                        message = event.getErrorMessage();
                    }

                    showErrorDialog(DialogsType.APP_CLOSE_ACTIVITY,ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"),message);
                }

            }
        });
        ZizeraApp.Events.listenTo("app.online", new ZizeraEventListener<ApplicationEvent>() {
            @Override
            public void process(ApplicationEvent event) {
                // ONLINE closes any error dialog. OFFLINE raises the no-network dialog only when
                // NETWORK_OPTION is "online" and no error dialog is up.
                if (event.getEventName().equals(DeviceEvent.ONLINE.toString())) {
                    hideErrorDialog();
                } else if (event.getEventName().equals(DeviceEvent.OFFLINE.toString())) {
                    if (!Constants.isErrorDialogShown && AppConfig.NETWORK_OPTION.equals("online")) {
                        showErrorDialog(DialogsType.NO_NETWORK);
                    }
                }
            }
        });

    }


    /**
     * validating app upgrade
     * @param minVersion
     */
    private boolean isAppBlockedForForceUpgrade(String minVersion){


        // Both versions are padded part by part and compared as strings, so a larger minimum gives
        // a negative result. Example: "1.0.0" becomes "  1  0  0" and "1.2.10" becomes "  1  2
        // 10". They first differ at '0' versus '2', so the method returns true. An equal minimum
        // compares to 0 and returns false.
        if(normalisedVersion("1.0.0").compareTo(normalisedVersion(minVersion)) < 0){
            return  true;
        }

        return false;



    }
    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 3);
    }

    public static String normalisedVersion(String version, String sep, int maxWidth) {
        // The separator is quoted as a literal, so "." splits on dots instead of matching any
        // character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Each part is right-aligned in maxWidth characters so that, compared as strings, "
            // 9" sorts before " 10" because space is below every digit. Parts longer than maxWidth
            // are not cut and lose that alignment.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }



    private void showErrorDialog(DialogsType dialogueType) {
        // A null title and description keep whatever the dialog already holds; setData then
        // supplies the texts for the network types.
        showErrorDialog(dialogueType, null, null);
    }


    /**
     * Method to show an dialog, when an event failure or error occurs in runtime.
     *
     * @param dialogueType
     */
    private void showErrorDialog(DialogsType dialogueType, String dialogTitle, String dialogDescription) {
        // Only one error dialog exists at a time. A reused instance keeps its earlier title and
        // description unless new ones are passed.
        if (errorDialog == null) {
            errorDialog = new ZCustomDialog(ZizeraApplication.getActivity());
        }
        if (dialogTitle != null) {
            errorDialog.setTitle(dialogTitle);
        }

        if (dialogDescription != null) {
            errorDialog.setDescription(dialogDescription);
        }


        errorDialog.setDialogType(dialogueType);
        // Order matters: setData builds and shows the Dialog, and only then can it be made
        // non-cancellable.
        errorDialog.setData();
        errorDialog.setDialogueCancellable(false);
        // The flag is static, so it suppresses NO_NETWORK and UNKNOWN_ERROR dialogs from any
        // listener until hideErrorDialog clears it.
        Constants.isErrorDialogShown = true;
    }

    /**
     * Method to hide an error dialog
     */
    private void hideErrorDialog() {

        try {
            if (errorDialog != null) {
                if (Constants.isErrorDialogShown) {
                    // Nothing happens unless the flag says the dialog is shown. The dialog is made
                    // cancellable before dismissing, then the reference and the flag are cleared
                    // together so the next error builds a new dialog.
                    errorDialog.setDialogueCancellable(true);
                    errorDialog.dismiss();
                    errorDialog = null;
                    Constants.isErrorDialogShown = false;
                }
            }

        } catch (Exception ignore) {
            Logger.error("hideProgress error:" + ignore);
        }

    }

    /**
     * Overriding onCreate method of ZizeraActivity
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("ECS:: onCreate");
        super.onCreate(savedInstanceState);
        setContentView();
        // Cleared on creation so a flag left set by an earlier screen does not keep this screen's
        // update dialogs from showing.
        Constants.isCMDialogShown = false;



    }

    /**
     * Method for showing progressbar and setting the gravity
     *
     * @param mode
     * @param gravity
     */
    public void showProgress(ZProgressView.Mode mode, int gravity) {

        try {
            // Any exception here is logged and swallowed, so the update flow carries on without a
            // spinner.
            ZProgressView progress = getProgressView(mode.toString());
            progress.show();
            getProgressView().setGravity(gravity);
            int bottomPadding = mContext.getResources().getDimensionPixelSize(R.dimen.progressbar_bottom_padding);
            getProgressView().setPadding(0, 0, 0, bottomPadding);
            getProgressView().setProcessingVisibile(View.VISIBLE);

        } catch (Exception ignore) {
            Logger.error("showProgress error:" + ignore);
        }


    }

    /**
     * Method to hide the progress bar
     */
    public void hideProgress() {
        try {
            if(getProgressView() != null){
                if (getProgressView().isShowing())
                    getProgressView().dismiss();
            }

        } catch (Exception ignore) {
            Logger.error("hideProgress error:" + ignore);
        }

    }




    /**
     * Overriding onStart method of ZizeraActivity
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Overriding onPause method of ZizeraActivity
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A finishing screen drops its listeners before the next screen's onResume registers its own.
        if (isFinishing()) {
            ZizeraApp.Events.ignoreAllEvents();
        }
    }

    /**
     * Overriding onStop method of ZizeraActivity
     */

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Overriding onResume method of ZizeraActivity
     */

    @Override
    protected void onResume() {
        Logger.log("ECS:: onResume");
        super.onResume();
        // Listeners are registered on each resume. onPause drops all bus listeners when the
        // activity finishes.
        listenZizeraEvents();

        // A one-shot timer: the task cancels its own Timer so the timer thread ends after this
        // single run. It runs 2000 ms later off the main thread and posts the update check only if
        // the network is available at that moment.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                if(NetworkManager.isNetworkAvailable()){

                    Logger.showBreakupLoadingTime("CM_ onResume START_CM");
                    ZizeraApp.Events.notify("app.update.check");

                }

            }
        }, 2000);




    }

    /**
     * Overriding onDestroy method of ZizeraActivity
     * hiding  the dialogs
     */
    @Override
    protected void onDestroy() {
        Logger.log("ECS:: onDestroy");
        super.onDestroy();
        // Dismisses the spinner and every dialog so none stays attached to the destroyed activity.
        // Each helper catches its own exceptions, so one failure does not skip the others.
        hideProgress();
        hideAlert();
        hideErrorDialog();
    }

    /**
     * Method to hide the alerts dialog
     */

    public void hideAlert() {
        try {
            // Clears the shared flag even when neither dialog exists, so the next app.updates
            // event can show one.
            Constants.isCMDialogShown = false;
            if(cmDialog != null)
                cmDialog.dismiss();
            if(upgradeDialog != null)
                upgradeDialog.dismiss();
        } catch (Exception ignore) {
            Logger.error("hideProgress error:" + ignore);
        }
    }


}

/*
 * Drives the first screen: it shows a loader pinned near the bottom, makes sure write-storage
 * permission is held, then starts ZizeraApp and registers its providers once start-up succeeds.
 * Control runs from onCreate to the permission check and then to initZizera. initZizera is called
 * directly, or later from onRequestPermissionsResult when the grant arrives. Its success callback
 * calls registerServices, which may call scheduleNotifications, whose background job feeds
 * NotificationManager. An APP_ERROR listener turns error events into dialogs while the screen is
 * active. A refusal either closes the screen or offers the app's system settings page.
 */
package com.ec.zizera.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;

import com.ec.zizera.InitCallback;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.app.analytics.FireBaseAnalyticsTracker;
import com.ec.zizera.app.notification.FCMNotificationProvider;
import com.ec.zizera.app.share.DefaultShareProvider;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.jobs.DownloadNotifications;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationManager;
import com.ec.zizera.notification.parsing.ZizeraNotification;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.ui.services.ZizeraResourceService;
import com.ec.zizera.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Splash-stage activity, registered under the "bootstrap" state in EASApplication. It starts
 * ZizeraApp only once write-storage permission is held. After init succeeds it registers the
 * share, notification and analytics providers, and schedules the content's notifications.
 */
public class BootstrapActivity extends ZizeraActivity {
    /**
     * Request code that onRequestPermissionsResult switches on; a grant under it restarts the init
     * path.
     */
    final static int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    final static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("ECS:: onCreate");
        super.onCreate(savedInstanceState);
        // Uses the same "bootstrap" id that EASApplication maps to this class.
        setCurrentPageId("bootstrap");
        setContentView(R.layout.splash);
        // Registers the APP_ERROR listener here; onResume, which always follows onCreate,
        // registers it again.
        listenZizeraEvents();

        // The loader is shown before the permission check, so it is already visible while the
        // permission prompt is pending.
        showProgress();
        {
            // With the permission already held, init starts at once; otherwise it waits for
            // onRequestPermissionsResult.
            if (SystemUtils.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.log("ECS::initZizera");
                showProgress();
                initZizera();
            } else {
                Logger.log("ECS::requestPermission");
                // Asks only for write storage, under request code 1, the one case
                // onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{(Manifest.permission.WRITE_EXTERNAL_STORAGE)},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        }
    }

    private void listenZizeraEvents() {
        ZizeraApp.Events.listenTo(Constants.APP_ERROR, new ZizeraEventListener<ApplicationErrorEvent>() {
            @Override
            public void process(ApplicationErrorEvent event) {
                // NO_NETWORK and UNKNOWN_ERROR get fixed dialog types and NOT_MODIFIED is ignored.
                // Any other code shows an APP_CLOSE_ACTIVITY dialog with the default title and the
                // event's message, or an empty string when the message is null.
                if (event.getErrorCode() == ERRORCODE.NO_NETWORK.getCode()) {
                    showErrorDialog(DialogsType.NO_NETWORK);
                } else if (event.getErrorCode() == ERRORCODE.UNKNOWN_ERROR.getCode()) {
                    showErrorDialog(DialogsType.NETWORK_ERROR);
                } else if (event.getErrorCode() != ERRORCODE.NOT_MODIFIED.getCode()) {
                    String errorMessage = "";
                    if (event.getErrorMessage() != null) {
                        errorMessage = event.getErrorMessage();
                    }
                    showErrorDialog(DialogsType.APP_CLOSE_ACTIVITY, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), errorMessage);
                }
            }
        });
    }


    /**
     * The GB locale and region defaults are set before init so they are in place when it runs. Any
     * exception thrown while starting init is caught and dropped here, and the loader stays up.
     */
    private void initZizera() {
        try {
            ZizeraApp.setDefaultLocaleId("en_GB");
            ZizeraApp.setDefaultRegionId("GB");
            ZizeraApp.init(new InitCallback() {
                @Override
                public void onSuccess() {
                    Logger.log("ZizeraApp Initialized...");
                    // Providers are registered only after a successful init; onError below only
                    // logs, so a failed init goes no further.
                    registerServices();
                }

                @Override
                public void onError(int code, String description) {
                    Logger.error("ZizeraApp Initialize error...");
                }

                @Override
                public void onUpgrade(String previousVersion, String currentVersion) {
                    Logger.log("ZizeraApp upgrading from playstore...");
                    // On an upgrade the resource service is obtained first, then the workspace
                    // returned by ZizeraResourceService is deleted.
                    ZizeraServices.getResourceService();
                    ZizeraResourceService.getWorkspace().delete();
                }
            });
        } catch (Exception e) {
        }
    }


    private void registerServices() {
        try {

            // Share is always registered, while notifications and analytics depend on build flags.
            // An exception from any registration skips the ones after it.
            ZizeraServices.registerServiceType(ZizeraServices.ServiceType.SHARE, new DefaultShareProvider());
            if (ZizeraApp.BuildConfig.isNotificationEnabled) {
                ZizeraServices.registerServiceType(ZizeraServices.ServiceType.NOTIFICATIONS, new FCMNotificationProvider());
                // Runs only after the notification provider above is registered.
                scheduleNotifications();
            }

            if (ZizeraApp.BuildConfig.isAnalyticsEnabled) {
                ZizeraServices.registerServiceType(ZizeraServices.ServiceType.ANALYTICS, new FireBaseAnalyticsTracker(this));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Downloads the content's notifications for the current region and locale and schedules each
     * one through NotificationManager.
     */
    private void scheduleNotifications() {
        // The locale is read once and captured, so the download and every parsed
        // ZizeraNotification use the same value.
        final String locale = UserPreferences.getLocaleCode(false);
        ZizeraJobManager.getDefaultJobManager().addJobInBackground(new DownloadNotifications(UserPreferences.getRegionCode(), locale, new IServiceCallBack() {
            @Override
            public void setData(Object data) {
                try {
                    // The data is turned into text and parsed as a JSON array; a three-element
                    // array adds three notifications in order. Null data becomes the text "null",
                    // which fails to parse. A malformed element throws JSONException and stops the
                    // loop, keeping the notifications already added.
                    JSONArray notifications = new JSONArray(String.valueOf(data));
                    for (int i = 0; i < notifications.length(); i++) {
                        NotificationManager.getInstance().addNotification(new ZizeraNotification(notifications.getJSONObject(i), locale));
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed download is only logged, and nothing is scheduled.
                Logger.log("DownloadNotifications::code:" + errorCode + ";errorMessage:" + errorMessage);
            }
        }, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // An empty grantResults array, which is what an interrupted request returns,
                // counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initZizera();
                } else {
                    // If the system would still show a rationale, the denial was not permanent and
                    // the screen simply finishes. Otherwise, after "don't ask again", a dialog
                    // points the user to the app's settings.
                    if (permissions.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[0])) {
                        finish();
                    } else {
                        showPermissionDialogue(DialogsType.APP_INFO, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), ResourceLoader.getString("dialogue.STORAGE_ACCESS_ALERT"));
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the display height, so the bottom padding is recomputed.
        progressPadding();
    }

    private void showProgress() {
        // The loader style comes from the loader_style string resource.
        ZProgressView zProgressView = getProgressView(getString(R.string.loader_style));
        zProgressView.show();
        getProgressView().setGravity(Gravity.BOTTOM);
        progressPadding();
        getProgressView().setProcessingVisibile(View.VISIBLE);
    }

    private void progressPadding() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // Bottom padding is 20% of the display height, truncated: a 1920-pixel-high display gives
        // 384 pixels.
        getProgressView().setPadding(0, 0, 0, (int) (height * 0.2));
    }

    private void showErrorDialog(DialogsType type) {
        // Dialogs are built on ZizeraApplication.getActivity(), not passed this instance.
        ZCustomDialog zCustomDialog = new ZCustomDialog(ZizeraApplication.getActivity());
        zCustomDialog.setDialogType(type);
        zCustomDialog.setData();
        zCustomDialog.setDialogueCancellable(false);
    }


    private void showErrorDialog(DialogsType type, String title, String message) {
        ZCustomDialog zCustomDialog = new ZCustomDialog(ZizeraApplication.getActivity(), type, title, message, false);
        zCustomDialog.setData();
    }

    private void showPermissionDialogue(DialogsType type, String title, String message) {
        ZCustomDialog zCustomDialog = new ZCustomDialog(ZizeraApplication.getActivity(), type, title, message, false);
        zCustomDialog.setConfirmButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system details screen for this package so the user can grant storage
                // there. This activity finishes straight after, and nothing in it checks request
                // code 7.
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(i, 7);
                finish();
            }
        });
        zCustomDialog.setDialogueCancellable(false);
        // With the cancel button hidden and the dialog set non-cancellable, confirm is the only
        // way forward.
        zCustomDialog.setCancelButtonVisibility(View.GONE);
        zCustomDialog.setData();
    }

    @Override
    protected void onResume() {
        Logger.log("onResume");
        super.onResume();
        // The listener is registered again on every resume. onPause drops it by event name when the screen finishes.
        listenZizeraEvents();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A finishing screen drops its listener before the next screen's onResume registers one.
        if (isFinishing()) {
            ZizeraApp.Events.ignore(Constants.APP_ERROR);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("onDestroy");
        super.onDestroy();
    }
}

/*
 * Screen for trying the framework's services by hand. A button reads a topic from a text field and
 * opens a dialog whose two buttons subscribe to or unsubscribe from that push topic. The call's
 * result is logged. Two more methods show calls to the resource service, to fetch and to download
 * an image, and to the app service's translation lookups. Like BootstrapActivity, it listens for
 * APP_ERROR while active and turns error events into dialogs, but here the message is prefixed
 * with the error code.
 */
package com.ec.zizera.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemoActivity extends ZizeraActivity {

    Button notification;
    EditText edt_notification_topic;
    /**
     * Holds this activity so the inner click listener can pass it to Toast.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity = this;


        // Builds the whole UI; onCreate sets no content view of its own.
        testNotifications();


    }

    private void testNotifications() {
        // Sets the layout first, because findViewById below looks only in it.
        setContentView(R.layout.activity_demo);

        edt_notification_topic = (EditText) findViewById(R.id.edt_notification_topic);
        notification = (Button) findViewById(R.id.button_notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Whitespace is trimmed, so an entry of only spaces gets the toast and "news "
                // becomes "news".
                final String topic = edt_notification_topic.getText().toString().trim();
                if (topic != null && topic.length() > 0) {
                    showSubscribeDialog(topic);
                } else {
                    Toast.makeText(activity, "Please provide notifcation Topic!!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    private void showSubscribeDialog(final String topic) {
        // Raised while the dialog is up; each button clears it before acting.
        Constants.isDialogShown = true;
        ZCustomDialog zCustomDialog = new ZCustomDialog(ZizeraApplication.getActivity(), DialogsType.APP_INFO, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), "Push Notification Test", false);
        // Confirm subscribes and cancel unsubscribes, so both buttons are relabelled to match.
        zCustomDialog.setConfirmButtonText("Subscribe");
        zCustomDialog.setCancelButtonText("UnSubscribe");
        zCustomDialog.setConfirmButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.isDialogShown = false;

                subscribeToPushService(topic);

            }
        });


        zCustomDialog.setCancelButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.isDialogShown = false;
                unSubscribeToPushService(topic);

            }
        });

        zCustomDialog.setData();
    }

    public void subscribeToPushService(String topic) {

        // The topic is passed as entered, and the outcome is only logged.
        ZizeraServices.getNotificationService().subscribe(topic, new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("subscribe:::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("subscribe:::code:" + i + ";errorMessage:" + s);
            }
        });


    }

    public void unSubscribeToPushService(String topic) {

        ZizeraServices.getNotificationService().unSubscribe(topic, new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("unSubscribe:::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("unSubscribe:::code:" + i + ";errorMessage:" + s);
            }
        });


    }


    private void resourcesServies() {
        // Image Download.
        try {

            // The get and the download start one after the other without waiting for each other.
            // The download config names the saved file "catalogue.jpg". The JSONException declared
            // by config.put, and anything else thrown, falls into the empty catch.
            ZizeraServices.getResourceService().get("http://assets.example/gb/publications/sample/pages/sample/1.2.0/cover/4XL.jpg", null, new DefaultServiceCallback() {
                @Override
                public void setData(Object data) {
                    Logger.log("getResourceService() get setData ::data:" + data);
                }

                @Override
                public void onError(int i, String s) {
                    Logger.log("getResourceService() get onError ::code:" + i + ",errorMessage:" + s);
                }
            });


            JSONObject config = new JSONObject();
            config.put("downloadAs", "catalogue.jpg");
            ZizeraServices.getResourceService().download("http://assets.example/gb/publications/sample/pages/sample/1.2.0/cover/4XL.jpg", config, new DefaultServiceCallback() {
                @Override
                public void setData(Object data) {
                    Logger.log("getResourceService() get setData ::data:" + data);
                }

                @Override
                public void onError(int i, String s) {
                    Logger.log("getResourceService() get onError ::code:" + i + ",errorMessage:" + s);
                }
            });


        } catch (Exception e) {

        }

    }

    private void translationsDemo() {
        // Single translation by full key.
        ZizeraServices.getAppService().getTranslation("publication.title", new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("getAppService().getString setData ::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("getAppService().getString onError ::code:" + i + ";errorMessage:" + s);
            }
        });


        // Single translation key within a category.
        ZizeraServices.getAppService().getTranslation("publication", "title", new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("getAppService().getTranslation Single Translation Key setData ::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("getTranslation onError ::code:" + i + ";errorMessage:" + s);

            }
        });

        // Whole single category.

        ZizeraServices.getAppService().getTranslation("publication", new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("getAppService().getTranslation Single Category key setData ::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("getTranslation onError ::code:" + i + ";errorMessage:" + s);

            }
        });


        // The first array holds only category names; the second mixes a dotted key with a category
        // name, passed to the same call.
        JSONArray categories = new JSONArray();
        categories.put("publication");
        categories.put("chapter");
        // Multiple categories.
        ZizeraServices.getAppService().getTranslations(categories, new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("getAppService().getTranslations multiple category keys setData ::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("getTranslation onError ::code:" + i + ";errorMessage:" + s);
            }

        });

        JSONArray translationKeys = new JSONArray();
        translationKeys.put("publication.BUTTON_NEXT_PAGE_TITLE");
        translationKeys.put("chapter");
        // Multiple translation keys.
        ZizeraServices.getAppService().getTranslations(translationKeys, new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                Logger.log("getAppService().getTranslations multiple translation keys setData ::data:" + data);
            }

            @Override
            public void onError(int i, String s) {
                Logger.log("getTranslation onError ::code:" + i + ";errorMessage:" + s);
            }
        });

    }

    /**
     * Unlike BootstrapActivity's version, this one leaves the dialog's cancellable setting as the
     * constructor left it.
     */
    private void showErrorDialog(DialogsType type) {
        ZCustomDialog zCustomDialog = new ZCustomDialog(ZizeraApplication.getActivity());
        zCustomDialog.setDialogType(type);
        zCustomDialog.setData();
    }

    private void showErrorDialog(DialogsType type, String title, String message) {
        ZCustomDialog zCustomDialog = new ZCustomDialog(ZizeraApplication.getActivity(), type, title, message, false);
        zCustomDialog.setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume and removed by name when the screen finishes.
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

    private void listenZizeraEvents() {
        ZizeraApp.Events.listenTo(Constants.APP_ERROR, new ZizeraEventListener<ApplicationErrorEvent>() {
            @Override
            public void process(ApplicationErrorEvent event) {
                // NOT_MODIFIED is not filtered out here, so it also reaches the APP_CLOSE_ACTIVITY
                // dialog.
                if (event.getErrorCode() == ERRORCODE.NO_NETWORK.getCode()) {
                    showErrorDialog(DialogsType.NO_NETWORK);
                } else if (event.getErrorCode() == ERRORCODE.UNKNOWN_ERROR.getCode()) {
                    showErrorDialog(DialogsType.NETWORK_ERROR);
                } else {
                    String errorMessage = "";
                    if (event.getErrorMessage() != null) {
                        // Code 500 with message "Server" shows "500 - Server". A null message
                        // gives empty text, without the code.
                        errorMessage = event.getErrorCode() + " - " + event.getErrorMessage();
                    }
                    showErrorDialog(DialogsType.APP_CLOSE_ACTIVITY, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), errorMessage);
                }
            }
        });
    }

}

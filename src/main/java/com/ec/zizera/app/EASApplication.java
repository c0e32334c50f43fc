/*
 * Process-wide setup that runs before any activity. It maps state names to activity classes for
 * ZizeraApp, sets GB locale and region defaults, names the notification receiver and listens for
 * preference changes. When a change carries app.localeId and notifications are enabled, it
 * registers the FCM provider again and unsubscribes from all topics. Once that succeeds, it
 * subscribes to a topic equal to the new locale id.
 */
package com.ec.zizera.app;

import android.app.Application;
import android.content.Context;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.app.notification.FCMNotificationProvider;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationReceiver;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class EASApplication extends Application {

    /**
     * Set in onCreate and holds the Application context for the life of the process.
     */
    private static Context instance;
    /**
     * State name under which DemoActivity is registered below.
     */
    public static String APP_DEMO_PAGE = "app-demo";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ZizeraApp.registerStateHandler("splash", Splash.class);
        ZizeraApp.registerStateHandler("bootstrap", BootstrapActivity.class);
        ZizeraApp.registerStateHandler("default", PageActivity.class);
        ZizeraApp.registerStateHandler(APP_DEMO_PAGE, DemoActivity.class);

        ZizeraApp.setDefaultLocaleId("en_GB");
        ZizeraApp.setDefaultRegionId("GB");
        // Scheduled notifications' alarms are delivered to this receiver.
        Settings.setNotificationReciever(NotificationReceiver.class);

        ZizeraApp.Events.listenTo("app.preference.change", new ZizeraEventListener<ApplicationEvent>() {
            @Override
            public void process(final ApplicationEvent event) {
                // Events without data are ignored. Data that isn't a JSONObject throws
                // ClassCastException, which the outer catch drops.
                if (event.getData() != null) {

                    try {
                        final JSONObject prefObj = (JSONObject) event.getData();
                        if (prefObj.has("app.localeId") && ZizeraApp.BuildConfig.isNotificationEnabled) {
                            ZizeraServices.registerServiceType(ZizeraServices.ServiceType.NOTIFICATIONS, new FCMNotificationProvider());

                            // Subscribing runs in the success callback, so the new topic is added
                            // only after the old ones are cleared. Switching to "fr_FR" ends with
                            // just the "fr_FR" topic. If unSubscribeAll fails, nothing is
                            // subscribed.
                            ZizeraServices.getNotificationService().unSubscribeAll(new DefaultServiceCallback() {
                                @Override
                                public void setData(Object data) {
                                    Logger.log("unSubscribeAll:::data:" + data);
                                    try {
                                        subscribeNotification(prefObj.getString("app.localeId"));
                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    Logger.log("unSubscribeAll:::code:" + i + ";errorMessage:" + s);
                                }
                            });

                        }


                    } catch (Exception e) {
                    }
                }

            }
        });

    }

    /**
     * Public so the preference listener above can call it. The outcome is only logged.
     */
    public void subscribeNotification(String topic) {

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


}

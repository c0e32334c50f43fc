package com.ec.zizera.app.notification;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.NotificationProvider;
import com.ec.zizera.ui.services.ZizeraNotificationService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Push provider backed by Firebase Cloud Messaging. It only supplies this device's token; topic
 * subscriptions go through ZizeraNotificationService over HTTP.
 */
public class FCMNotificationProvider extends NotificationProvider {

    public FCMNotificationProvider() {
    }

    /**
     * Gets the device token and stores it through ZizeraNotificationService.registerToken. Called
     * on registration and again on every locale change.
     */
    @Override
    public void initialize() {
        FirebaseApp.initializeApp(ZizeraApplication.getContext());
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.log("FCMNotificationProvider::token:" + token);
        ZizeraNotificationService.registerToken(token);
    }
}

package com.ec.zizera.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationReceiver;
import com.ec.zizera.notification.parsing.ZizeraNotification;
import com.ec.zizera.ui.services.NotificationProvider;
import com.ec.zizera.ui.services.ZizeraNotificationService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Receives the push messages that the messaging service delivers to this app (declared in the
     * manifest); the data's "message" is the notification JSON, shown in the status bar.
     */
    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NotificationReceiver.sendStatusBarNotification(context,
                        new ZizeraNotification(new JSONObject(intent.getStringExtra("message")), UserPreferences.getLocaleCode(false)));
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }
}

package com.ec.zizera.ui.services;

/**
 * Base of a push notification provider. ZizeraServices registers a provider with
 * ZizeraNotificationService, which calls initialize(); the provider is expected to obtain a push
 * token there and pass it to ZizeraNotificationService.registerToken.
 */
public abstract class NotificationProvider {

    public abstract void initialize();

}

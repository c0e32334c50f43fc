package com.ec.zizera.internal.event;

/**
 * Raised after launch; its listener changes to the first state of the app.
 */
public class OnPostLaunchAppEvent {
}

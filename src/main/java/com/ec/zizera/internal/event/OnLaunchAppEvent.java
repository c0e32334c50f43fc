package com.ec.zizera.internal.event;

/**
 * Raised once the app has loaded, before the post-launch step.
 */
public class OnLaunchAppEvent {
}

package com.ec.zizera.internal.event;

/**
 * Asks the current activity to refresh its web view.
 */
public class RefreshWebViewEvent {
}

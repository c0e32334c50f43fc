/*
 * The two outcomes an event reports, as AppLocaleSetEvent carries them.
 */
package com.ec.zizera.internal.event;

public enum EventStatus {
    SUCCESS,
    FAILURE
}

/*
 * Two ways a search can run: online against a service, or offline.
 */
package com.ec.zizera.internal.search;

public enum SearchMode {
    ONLINE, OFFLINE
}

/*
 * Two connectivity states: the network is either connected or not connected.
 */
package com.ec.zizera.internal.net;

public enum NetworkState {
    CONNECTED, NOT_CONNECTED
}

package com.ec.zizera.internal.net.http;

/**
 * Gives the Network implementation used for all HTTP calls. One OkHttp based instance is shared,
 * so every request goes through the same client.
 */
public class NetworkFactory {

    private static Network sNetwork;

    public static synchronized Network getNetwork() {
        if (sNetwork == null) {
            sNetwork = new OkHttpUrlNetwork();
        }
        return sNetwork;
    }
}

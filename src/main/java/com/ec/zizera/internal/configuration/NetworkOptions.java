/*
 * Names the two network option strings; OFFLINE equals AppConfig.NETWORK_OPTION's starting value.
 */
package com.ec.zizera.internal.configuration;

public interface NetworkOptions {

    String ONLINE = "online";
    String OFFLINE = "offline";
}

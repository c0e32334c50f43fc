package com.ec.zizera.ui.services;

/**
 * The "counters" service reached from the page through the JS interface.
 */
public interface IAppCounterService {

    void update(String countername, Integer value, DefaultServiceCallback callback);

    void update(String countername, Integer value);

    void get(String countername, DefaultServiceCallback callback);

    void reset(String countername);

}

package com.ec.zizera;

/**
 * Listener passed to ZizeraApp.Events.listenTo; receives each matching event.
 */
public interface ZizeraEventListener<T> {

    void process(T event);
}

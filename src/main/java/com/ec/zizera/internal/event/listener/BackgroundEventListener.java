package com.ec.zizera.internal.event.listener;

/**
 * Listener for events of one class, called off the UI thread. Background listeners run one at a
 * time in the order their events were sent.
 */
public abstract class BackgroundEventListener<T> {

    private final Class<?> mEventClass;

    public BackgroundEventListener(Class<?> eventClass) {
        mEventClass = eventClass;
    }

    /**
     * The class of the events this listener receives.
     */
    public Class<?> getEventClass() {
        return mEventClass;
    }

    public abstract void process(T event);
}

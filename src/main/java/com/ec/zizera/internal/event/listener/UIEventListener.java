package com.ec.zizera.internal.event.listener;

/**
 * Listener for events of one class, called on the UI thread.
 */
public abstract class UIEventListener<T> {

    private final Class<?> mEventClass;

    public UIEventListener(Class<?> eventClass) {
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
